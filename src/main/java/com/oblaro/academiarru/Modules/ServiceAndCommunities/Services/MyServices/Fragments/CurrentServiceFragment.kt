package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Fragments

/** The Current tab of My services: the services the student is opted in to, with Add. */
class CurrentServiceFragment : ServiceListFragment(true)
