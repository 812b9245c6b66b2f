/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** A DASH stream: preparing reads the MPD at its Uri; each AdaptationSet is a group of its Representations. */
public final class DashMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri manifestUri;

    private DashMediaSource(DataSource.Factory dataSourceFactory, Uri manifestUri) {
        this.dataSourceFactory = dataSourceFactory;
        this.manifestUri = manifestUri;
    }

    @Override
    public TrackGroupArray prepareSource() throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        // The manifest is read here, synchronously and once. ExoPlayer's DashMediaSource loads it
        // on a loader thread and refreshes it for live streams.
        try (InputStream in = dataSourceFactory.createDataSource().open(manifestUri)) {
            NodeList sets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("AdaptationSet");
            for (int i = 0; i < sets.getLength(); i++) {
                Element set = (Element) sets.item(i);
                NodeList representations = set.getElementsByTagName("Representation");
                Format[] formats = new Format[representations.getLength()];
                for (int j = 0; j < formats.length; j++) {
                    Element r = (Element) representations.item(j);
                    // Only the mimeType, bandwidth and height attributes go into each Format,
                    // while ExoPlayer also parses codecs, width, frame rate, language and more.
                    formats[j] = new Format(attribute(r, set, "mimeType"), number(r.getAttribute("bandwidth")),
                            number(attribute(r, set, "height")));
                }
                groups.add(new TrackGroup(formats));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable MPD at " + manifestUri, e);
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    /** A Representation's attribute, else the one its AdaptationSet gives all of them. */
    private static String attribute(Element representation, Element set, String name) {
        String value = representation.getAttribute(name);
        return value.isEmpty() ? (set.getAttribute(name).isEmpty() ? null : set.getAttribute(name)) : value;
    }

    private static int number(String value) {
        return value == null || value.isEmpty() ? Format.NO_VALUE : Integer.parseInt(value);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(dataSourceFactory, manifestUri);
        }
    }
}
