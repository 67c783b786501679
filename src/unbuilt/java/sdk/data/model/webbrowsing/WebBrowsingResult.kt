/*
 * Holds the per-URL browsing results plus an overall outcome, which defaults to success.
 */
package sdk.data.model.webbrowsing

import sdk.data.model.stats.TestExecutionResult

data class WebBrowsingResult(
    val urlResults: List<WebBrowsingUrlResult>,
    val testExecutionResult: TestExecutionResult = TestExecutionResult.SUCCESS
) {
    companion object {
        /**
         * Gives an empty URL list with the given outcome, which is FAILED_EXECUTION unless another
         * is passed.
         */
        fun failed(result: TestExecutionResult = TestExecutionResult.FAILED_EXECUTION) =
            WebBrowsingResult(
                urlResults = emptyList(),
                testExecutionResult = result
            )
    }
}
