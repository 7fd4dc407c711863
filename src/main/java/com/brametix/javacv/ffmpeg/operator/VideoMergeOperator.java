package com.brametix.javacv.ffmpeg.operator;

import java.io.IOException;

import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;

public class VideoMergeOperator {
	/**
	 * Joins the files listed in listFile (ffmpeg's concat list form) into output, without re-encoding.
	 */
	public FFmpegJob.State videoMerge(String listFile, String output, IProgressMonitor monitor) throws IOException {
		FFmpegBuilder builder = new FFmpegBuilder()
				.overrideOutputFiles(true)
				.setFormat("concat")
				.addExtraArgs("-safe", "0")
				.setInput(listFile)
				.addOutput(output)
				.addExtraArgs("-c", "copy", "-map", "0")
				.done();
		return FFmpegRunner.run("합치기", builder, -1, monitor);
	}
}
