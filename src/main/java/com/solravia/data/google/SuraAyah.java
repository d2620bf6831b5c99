/*
 * Holds an immutable sura and ayah pair that orders by sura, then by ayah, and can be passed
 * through Android parcels.
 */
package com.solravia.data.google;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SuraAyah implements Comparable<SuraAyah>, Parcelable {

	public final int sura;
	public final int ayah;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other swaps the values.
     */
    public SuraAyah(Parcel in) {
        sura = in.readInt();
        ayah = in.readInt();
    }

	@Override
	public int compareTo(SuraAyah another) {
		// Equal pairs return 0; otherwise a tie on sura falls to ayah, so (2:5) against (2:7)
		// gives -1 and (3:1) against (2:200) gives 1.
		if (equals(another))
			return 0;
		if (sura == another.sura)
			return (ayah >= another.ayah)? 1 : -1;
		return (sura >= another.sura)? 1 : -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SuraAyah)) return false;

		SuraAyah suraAyah = (SuraAyah) o;

		return sura == suraAyah.sura && ayah == suraAyah.ayah;
	}

	@Override
	public int hashCode() {
		// Consistent with equals; distinct pairs can still collide, for example (1:31) and (2:0)
		// both hash to 62.
		return 31 * sura + ayah;
	}

	@NonNull
	@Override
	public String toString() {
		return "(" + sura + ":" + ayah + ")";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sura);
        dest.writeInt(ayah);
    }

    public static final Parcelable.Creator<SuraAyah> CREATOR =
            new Parcelable.Creator<SuraAyah>() {
                public SuraAyah createFromParcel(Parcel in) {
                    return new SuraAyah(in);
                }

                public SuraAyah[] newArray(int size) {
                    return new SuraAyah[size];
                }
            };
}
