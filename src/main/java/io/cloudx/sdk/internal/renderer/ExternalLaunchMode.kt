/*
 * Ways to launch an external link; ExternalLinkHandlerImpl picks one per URI scheme.
 */
package io.cloudx.sdk.internal.renderer

enum class ExternalLaunchMode { IntentScheme, Activity, CustomTabs }
