/*
 * Plain holder pairing an eye's two Int image values with its name.
 */
package com.example.soulcompanion.secretcrush.model

import androidx.annotation.Keep

@Keep
class EyeModel(
    var img:Int,
    var bigImg:Int,
    var name:String
){
}
