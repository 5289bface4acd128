package helper

/**
 * HomeActivity's AskQuestionHelper.prepare(activity), run before it leaves for the Ask module, is the
 * same call the Ask screens make as helpers.ScreenHelper.prepare(activity) before they leave: one object.
 */
typealias AskQuestionHelper = helpers.ScreenHelper
