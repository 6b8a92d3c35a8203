/*
 * Checks that an IconTextView created with a running list activity as its context has a typeface
 * set, and that it differs from Typeface.DEFAULT.
 */
package com.tellavel.tools.quicknotes

import android.graphics.Typeface
import com.tellavel.tools.quicknotes.TestSupport.launch
import com.tellavel.tools.quicknotes.view.IconTextView
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconTextViewTest {
    @After
    fun tearDown() = TestSupport.closeDatabase()

    @Test
    fun iconTextViewUsesTheBundledFont() {
        val view = IconTextView(launch().get())
        assertNotNull(view.typeface)
        assertNotEquals(Typeface.DEFAULT, view.typeface)
    }
}
