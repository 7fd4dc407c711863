package com.brametix.javacv.ffmpeg.operator;

import java.io.IOException;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;

public class VideoCutOperator {
	/**
	 * Copies the streams of input from ss to to ("HH:mm:ss.SSS") into output, without re-encoding; the cut starts
	 * at the key frame at or before ss. durationMs is the cut's length for the progress, or -1 if unknown.
	 */
	public FFmpegJob.State videoCutSSTO(String input, long durationMs, String ss, String to, String output,
			IProgressMonitor monitor) throws IOException {
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.addExtraArgs("-ss", ss, "-to", to)
				.setInput(input)
				.addOutput(output)
				.addExtraArgs("-c", "copy", "-map", "0", "-avoid_negative_ts", "make_zero")
				.done();
		return FFmpegRunner.run("자르기", builder, durationMs, monitor);
	}
}
