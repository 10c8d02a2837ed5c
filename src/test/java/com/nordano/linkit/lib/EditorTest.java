/*
 * Checks that the XML written back for stones and mirrors matches the level file. The test opens
 * level 16 and solves it, then reads the attributes of every obj tag in level_16 in document
 * order. It also parses the tag that each Stone or Mirror in gameComponents returns from getXML,
 * and requires the two lists to be equal. Sorted maps make attribute order irrelevant, but piece
 * order matters, so gameComponents must hold these pieces in file order. Because the comparison
 * comes after solving, the state the solve leaves must still write the file's attributes.
 */
package com.nordano.linkit.lib;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.nordano.lib.game.GameComponent;
import com.nordano.linkit.lib.gamecomponents.Mirror;
import com.nordano.linkit.lib.gamecomponents.Stone;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/**
 * Job 22: the obj tags Stone.getXML and Mirror.getXML write hold what the level file gave
 * PlanFactory for the same piece, hidden mirror tips included.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest
{
	private Host host;

	@After
	public void tearDown()
	{
		// Stops the game thread and releases sound, so the next test's launch starts from fresh
		// singletons.
		host.finish();
	}

	private static TreeMap<String, String> attributes(XmlPullParser parser)
	{
		// Keys are sorted, so two tags with the same attributes in a different order compare
		// equal.
		TreeMap<String, String> attributes = new TreeMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attributes;
	}

	@Test
	public void writtenObjTagsReadBackAsTheSamePieces() throws Exception
	{
		host = Host.launch();
		host.step(1200);
		LevelsTest.startLevel(host, 16);
		LevelsTest.solve(host.game);

		List<TreeMap<String, String>> file = new ArrayList<TreeMap<String, String>>();
		XmlResourceParser level = host.activity.getResources().getXml(R.xml.level_16);
		// The walk goes to the end of the document and keeps obj start tags wherever they are
		// nested.
		for (int event = level.next(); event != XmlPullParser.END_DOCUMENT; event = level.next())
		{
			if (event == XmlPullParser.START_TAG && level.getName().equals("obj"))
			{
				file.add(attributes(level));
			}
		}

		List<TreeMap<String, String>> written = new ArrayList<TreeMap<String, String>>();
		for (GameComponent gc : host.game.gameComponents)
		{
			// Components other than Stone and Mirror yield null and add nothing to the list.
			String xml = gc instanceof Stone ? ((Stone) gc).getXML() : gc instanceof Mirror ? ((Mirror) gc).getXML() : null;
			if (xml != null)
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				// The first next() moves onto the written obj start tag, so attributes reads that
				// tag; anything after it in the string is ignored.
				parser.next();
				written.add(attributes(parser));
			}
		}
		// List equality checks the number of pieces, their order and every attribute name and
		// value.
		assertEquals(file, written);
	}
}
