/*
 * Declares how a stream selector is driven: a caller hands it candidate wrappers through prepare,
 * then asks loadNextStream for a pick. Progress during a load is reported through OnSelectorEvent
 * callbacks, and the outcome comes back as a LoadResult that pairs a status code with the chosen
 * stream string and the wrapper it came from.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;

import java.util.List;

public interface StreamSelector {

    StreamWrapper getCurrentWrapper();
    LoadResult loadNextStream(OnSelectorEvent event);
    void prepare(List<StreamWrapper> streamsToPrepare);

    interface OnSelectorEvent {

        void onBeginSelector();
        void onBeginReadingWrapper(StreamWrapper wrapper);
        void onEndReadingWrapper(StreamWrapper wrapper);
    }

    /**
     * Callers read resultType by comparing it with RESULT_SUCCESS or RESULT_ERROR.
     */
    class LoadResult {

        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_ERROR   = 1;

        private int resultType;
        private String selectedStream;
        private StreamWrapper streamOwner;

        /**
         * Protected, so only this package's classes or subclasses can create results.
         */
        protected LoadResult(int type, String selectedStream, StreamWrapper streamOwner) {

            this.resultType     = type;
            this.selectedStream = selectedStream;
            this.streamOwner    = streamOwner;
        }

        public int getResultType() {

            return resultType;
        }

        public String getSelectedStream() {

            return selectedStream;
        }

        public StreamWrapper getStreamOwner() {

            return streamOwner;
        }
    }
}
