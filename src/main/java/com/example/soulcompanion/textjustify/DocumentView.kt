package com.example.soulcompanion.textjustify

import android.content.Context
import android.util.AttributeSet

/** Justified text set through `text`, declared in layouts by its full class name. */
class DocumentView(context: Context, attrs: AttributeSet?) : JustifiedTextView(context, attrs)
