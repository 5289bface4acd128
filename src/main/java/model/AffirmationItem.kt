package model

/**
 * One entry of an affirmation or facts array: `title` is its cate_title, `details` its text. The
 * category list reuses it with the category's entry count in `details`.
 */
data class AffirmationItem(val title: String, val details: String)
