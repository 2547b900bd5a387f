/*
 * Walks the help list. Row 3 opens Problems; clicking its third question (position 2) opens
 * Anwsers, whose caption and answer text must be the ui_problems_3 and ui_answers_3 strings. Row 1
 * opens Edition, whose text starts with the software version, then the map version, and includes
 * 审图号.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void aQuestionOpensItsAnswer() {
		Phone.open();
		Help h = Phone.start(Help.class);
		Phone.click(h.getListView(), 3);
		Problems p = Phone.follow(h, Problems.class);
		Phone.click(p.findViewById(R.id.problemslist), 2);
		Anwsers a = Phone.follow(p, Anwsers.class);
		assertEquals(a.getString(R.string.ui_problems_3), ((TextView) a.findViewById(R.id.caption)).getText().toString());
		assertEquals(a.getString(R.string.ui_answers_3), ((TextView) a.findViewById(R.id.answers)).getText().toString());
	}

	@Test
	public void theEditionShowsTheVersions() {
		Phone.open();
		Help h = Phone.start(Help.class);
		Phone.click(h.getListView(), 1);
		Edition e = Phone.follow(h, Edition.class);
		String text = ((TextView) e.findViewById(R.id.about)).getText().toString();
		// The version text starts with the software version followed by a blank line and then the
		// map version label.
		assertTrue(text, text.startsWith("软件版本：2.3.3\n\n地图版本："));
		assertTrue(text, text.contains("审图号"));
	}
}
