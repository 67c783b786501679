package io.cloudx.adapter.googlewaterfall

const val GoogleAdsSdkVersion = "25.2.0"

/**
 * The adapter version is the Google SDK version plus an adapter suffix, giving 25.2.0.4.
 */
const val AdapterVersion = GoogleAdsSdkVersion + ".4"
