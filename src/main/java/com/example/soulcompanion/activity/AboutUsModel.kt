package com.example.soulcompanion.activity

import com.example.soulcompanion.model.AboutModel

/**
 * The About screen's name for an "About" page of the data file (MyApplication.aboutList).
 */
typealias AboutUsModel = AboutModel
