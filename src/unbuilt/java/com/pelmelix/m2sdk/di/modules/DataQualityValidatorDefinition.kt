/*
 * Holds a reusable Koin definition lambda that builds a DataQualityValidator from the
 * CellInfoProvider resolved in whichever scope invokes it.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.network.cell_info.CellInfoProvider
import com.pelmelix.m2sdk.testing.business.DataQualityValidator
import org.koin.core.definition.Definition

val DataQualityValidatorDefinition: Definition<DataQualityValidator> =
    {
        DataQualityValidator(
            get<CellInfoProvider>()
        )
    }
