package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments

/** The communities the student is in now; offers Add. */
class CurrentCommunityFragment : CommunityListFragment(true)
