/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.trackselection;

/** Keeps the selection constraints (Parameters) that the app sets. */
public class DefaultTrackSelector extends MappingTrackSelector {
    /**
     * Only two constraints are kept, and selectTracks applies neither of them, unlike ExoPlayer,
     * whose Parameters hold many more and steer each selection.
     */
    private Parameters parameters = new Parameters(Integer.MAX_VALUE, null);

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters);
    }

    public static final class Parameters {
        public final int maxVideoBitrate;
        public final String preferredTextLanguage;

        Parameters(int maxVideoBitrate, String preferredTextLanguage) {
            this.maxVideoBitrate = maxVideoBitrate;
            this.preferredTextLanguage = preferredTextLanguage;
        }
    }

    public static final class ParametersBuilder {
        private int maxVideoBitrate;
        private String preferredTextLanguage;

        ParametersBuilder(Parameters initialValues) {
            maxVideoBitrate = initialValues.maxVideoBitrate;
            preferredTextLanguage = initialValues.preferredTextLanguage;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Parameters build() {
            return new Parameters(maxVideoBitrate, preferredTextLanguage);
        }
    }
}
