package com.oblaro.academiarru.Modules.Login

import java.io.Serializable

/**
 * One of the academy's mobile translations: the text shown for keyName is customerDefineValue
 * when the academy set one, else defaultValue.
 */
class TranslationKeys(
    val id: Int,
    val keyName: String,
    val defaultValue: String,
    val customerDefineValue: String
) : Serializable
