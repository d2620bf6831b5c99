package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets the ayah files of a sura ready for the recitation player. What it holds is shared by every
 * instance, so a later instance can release what an earlier one prepared.
 */
public class RecitationLoader {
    public static final List<String> preparedFiles = new ArrayList<>();
    public final Context context;

    public RecitationLoader(Context context) {
        this.context = context;
    }

    /** Collects the files of assets/med whose names start with the sura's three-digit number. */
    public void prepare(int surahIndex) {
        release();
        String prefix = String.format("%03d", surahIndex);
        try {
            for (String file : context.getAssets().list("med")) {
                if (file.startsWith(prefix)) {
                    preparedFiles.add(file);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public void release() {
        preparedFiles.clear();
    }
}
