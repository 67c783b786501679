/*
 * A Koin definition lambda that builds a fresh TestViewModel, with no dependencies, on each
 * invocation.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.testing.viewmodel.TestViewModel
import org.koin.core.definition.Definition

val TestViewModelDefinition: Definition<TestViewModel> = {
    TestViewModel(
    )
}
