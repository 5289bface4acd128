/*
 * Plain holder for a hair option's Int image, name and Int color.
 */
package com.example.soulcompanion.secretcrush.model

import androidx.annotation.Keep

@Keep
class HairImageModel( var img:Int,
                      var name:String,
                      var color: Int) {
}
