// Stand-in for the push SDK (no registry serves the SDK): the answer to a bind or unbind.
package com.mpaas.mps.adapter.api

data class PushResult(val success: Boolean)
