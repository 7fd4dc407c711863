/*
 * Stand-in for the video player, a renderer that is not rebuilt here. It shows the name of the movie file posted
 * on TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM and a time field; its Start and End buttons post a TimelineEntity for that
 * file and time, with a blank thumbnail, on TOPIC_BRAMETIX/TIMELINE_ADD_FOR_CUT.
 */
package com.brametix.player.video.composite;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VideoCutPlayerComp {
	@Inject
	private IEventBroker eventBroker;

	private MovieFileEntity movieFile;
	private final Label nameLabel;
	private final Text timeText;

	public VideoCutPlayerComp(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).applyTo(comp);

		nameLabel = new Label(comp, SWT.NONE);
		nameLabel.setText("선택된 영상이 없습니다.");
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(nameLabel);

		timeText = new Text(comp, SWT.BORDER);
		timeText.setText("00:00:00.000");
		GridDataFactory.fillDefaults().hint(120, -1).applyTo(timeText);

		Button startBtn = new Button(comp, SWT.PUSH);
		startBtn.setText("Start");
		startBtn.addListener(SWT.Selection, e -> postTimeline(TimelineType.Start));
		Button endBtn = new Button(comp, SWT.PUSH);
		endBtn.setText("End");
		endBtn.addListener(SWT.Selection, e -> postTimeline(TimelineType.End));
	}

	@Inject
	@Optional
	public void fileChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<AMEntity> entityList) {
		if (!entityList.isEmpty() && entityList.get(0) instanceof MovieFileEntity file) {
			movieFile = file;
			nameLabel.setText(file.getFileName() + "." + file.getFileExt());
		}
	}

	private void postTimeline(TimelineType type) {
		if (movieFile == null) {
			return;
		}
		long timeMs;
		try {
			timeMs = LocalTime.parse(timeText.getText().trim()).toNanoOfDay() / 1_000_000;
		} catch (DateTimeParseException e) {
			AMDialog.warning("시간 형식 오류", "시간은 HH:mm:ss 또는 HH:mm:ss.SSS 형식으로 입력해주세요.");
			return;
		}
		eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD_FOR_CUT", new TimelineEntity(movieFile.getUuid(), timeMs, type, blankThumbnail()));
	}

	private static byte[] blankThumbnail() {
		ImageData data = new ImageData(160, 90, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {data};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}
}
