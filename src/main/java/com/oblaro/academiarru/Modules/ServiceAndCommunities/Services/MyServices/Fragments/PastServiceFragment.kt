package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Fragments

/** The Past tab of My services: the services the student has opted out of. */
class PastServiceFragment : ServiceListFragment(false)
