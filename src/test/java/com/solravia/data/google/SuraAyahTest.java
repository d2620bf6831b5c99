/*
 * Checks SuraAyah's natural ordering, equals, hashCode and Parcel round trip. Every value is built
 * through CREATOR from a parcel holding sura then ayah, so the helper itself depends on the very
 * field order the second test asserts.
 */
package com.solravia.data.google;

import static org.junit.Assert.*;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// SuraAyah is ordered, equal and parcelled by sura, then ayah.
@RunWith(RobolectricTestRunner.class)
public class SuraAyahTest {
    /**
     * Writes the two ints, rewinds to position 0 because reads start at the current position,
     * which sits after the writes, then recycles the parcel once CREATOR has read it.
     */
    private static SuraAyah sa(int sura, int ayah) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(sura);
        parcel.writeInt(ayah);
        parcel.setDataPosition(0);
        SuraAyah value = SuraAyah.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return value;
    }

    @Test
    public void sortsBySuraThenAyah() {
        List<SuraAyah> list = new ArrayList<>(Arrays.asList(sa(68, 1), sa(67, 30), sa(77, 50), sa(68, 52), sa(67, 1)));
        Collections.sort(list);
        // 67:30 sorting before 68:1 shows the sura decides first and the ayah only breaks ties.
        assertEquals(Arrays.asList(sa(67, 1), sa(67, 30), sa(68, 1), sa(68, 52), sa(77, 50)), list);
        assertEquals(0, sa(70, 5).compareTo(sa(70, 5)));
        assertTrue(sa(70, 4).compareTo(sa(70, 5)) < 0);
        assertTrue(sa(71, 1).compareTo(sa(70, 44)) > 0);
    }

    @Test
    public void equalByValueAndParcelsSuraThenAyah() {
        SuraAyah value = sa(67, 30);
        assertEquals(sa(67, 30), value);
        assertEquals(sa(67, 30).hashCode(), value.hashCode());
        // Swapping the two numbers gives a different value, so the fields are not interchangeable.
        assertNotEquals(sa(30, 67), value);
        assertNotEquals(sa(67, 31), value);

        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(67, parcel.readInt());
        assertEquals(30, parcel.readInt());
        // Rewinds again so CREATOR reads the same two ints just checked.
        parcel.setDataPosition(0);
        assertEquals(value, SuraAyah.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
