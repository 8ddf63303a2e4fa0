package com.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import com.common.model.HistoryItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /** A saved drawing is read back whole, a quote in its path included. */
    @Test
    public void insertedItemReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryItem item = new HistoryItem();
        item.setArtFile("file:///art/1_kid's cat.png");
        item.setSrcFile("file:///art/1_kid's cat.png");
        item.setSketch("app.drawing.SketchActivity");
        item.setType(0);
        long id = DatabaseManager.getDatabase(context).getDao().insert(item);
        try (Cursor cursor = DatabaseManager.getDatabase(context).getReadableDatabase()
                .query(DatabaseManager.TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("file:///art/1_kid's cat.png", cursor.getString(cursor.getColumnIndexOrThrow("art_file")));
            assertEquals("file:///art/1_kid's cat.png", cursor.getString(cursor.getColumnIndexOrThrow("src_file")));
            assertEquals("app.drawing.SketchActivity", cursor.getString(cursor.getColumnIndexOrThrow("sketch")));
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            assertEquals(1, cursor.getCount());
        }
    }
}
