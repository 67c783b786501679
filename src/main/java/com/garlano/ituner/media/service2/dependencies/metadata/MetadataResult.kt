/*
 * Pairs a possibly null radio metadata response with its request time.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.mytuner.dataprovider.api.APIResponse.RadioMetadata
import java.util.Date

class MetadataResult(val metadata: RadioMetadata?, val requestDate: Date)
