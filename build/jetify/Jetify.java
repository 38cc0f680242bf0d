/*
 * Runs Jetifier's default configuration over every AAR path given on the command line. Each input
 * is written to a sibling file with ".x" appended, and that file is then renamed over the input.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites the support-library references of each given AAR to AndroidX, in place. */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        for (String name : args) files.add(new FileMapping(new File(name), new File(name + ".x")));
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(files, true, false);
        // This runs only after the single transform call has processed every mapping, so no input
        // is replaced while others are still being read.
        for (String name : args) new File(name + ".x").renameTo(new File(name));
    }
}
