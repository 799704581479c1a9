package com.belterix.cloudclassroom.utils.screenshot;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins MP4 segments (the board recorder's pauses) into one MP4, with mp4parser.
 */
public class Mp4ParseUtil {

	private Mp4ParseUtil() {
	}

	/**
	 * Appends the segments' video tracks and their audio tracks, in list order, and writes the result to
	 * outPath. The segments must share their encoder settings.
	 */
	public static void appendMp4List(List<String> mp4Paths, String outPath) throws IOException {
		List<Track> videoTracks = new ArrayList<Track>();
		List<Track> audioTracks = new ArrayList<Track>();
		List<Movie> movies = new ArrayList<Movie>();
		try {
			for (String path : mp4Paths) {
				Movie movie = MovieCreator.build(path);
				movies.add(movie);
				for (Track track : movie.getTracks()) {
					if ("vide".equals(track.getHandler())) {
						videoTracks.add(track);
					} else if ("soun".equals(track.getHandler())) {
						audioTracks.add(track);
					}
				}
			}
			Movie result = new Movie();
			if (!videoTracks.isEmpty()) {
				result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}
			if (!audioTracks.isEmpty()) {
				result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}
			Container out = new DefaultMp4Builder().build(result);
			FileOutputStream fos = new FileOutputStream(outPath);
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
		} finally {
			for (Movie movie : movies) {
				for (Track track : movie.getTracks()) {
					track.close();
				}
			}
		}
	}
}
