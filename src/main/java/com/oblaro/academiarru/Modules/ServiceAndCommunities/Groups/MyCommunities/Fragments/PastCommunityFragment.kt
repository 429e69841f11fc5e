package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Fragments

/** The communities the student has left. */
class PastCommunityFragment : CommunityListFragment(false)
