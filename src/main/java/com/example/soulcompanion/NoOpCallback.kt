package com.example.soulcompanion

// Callback that does nothing when the ad completes.
class NoOpCallback : MyApplication.OnAdCompleteListener {
    /**
     * Left empty so callers that must pass a listener can ignore ad completion.
     */
    override fun onAdComplete() {}
}
