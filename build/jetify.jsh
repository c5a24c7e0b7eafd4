// Rewrites support-library references (android.support.*) in the jars named by JETIFY_JARS
// (space-separated) to AndroidX, in place, with Jetifier's default mapping.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

// reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures
var processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, false, null);
for (String jar : System.getenv("JETIFY_JARS").trim().split(" ")) {
    File in = new File(jar), out = new File(jar + ".jetified");
    // copyUnmodifiedLibsAlso, skipLibsWithAndroidXReferences
    processor.transform2(Set.of(new FileMapping(in, out)), true, false);
    Files.move(out.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
}
/exit
