package com.oblaro.academiarru.Modules.UserProfile

import androidx.fragment.app.Fragment

/** The profile's past history tab: created by UserInfoActivity but never shown, so it has no view. */
class PastHistoryFragment : Fragment()
