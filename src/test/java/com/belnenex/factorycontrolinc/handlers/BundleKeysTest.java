package com.belnenex.factorycontrolinc.handlers;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every key the code asks the i18n bundles for must be in the root files (Handler sets
 * exceptionOnMissingKey, so a missing key throws in game), and every locale file must carry the
 * root's keys with the same {n} placeholders.
 */
public class BundleKeysTest {
    private static final File BASE = new File(System.getProperty("basedir", "."));
    private static final File I18N = new File(BASE, "assets/i18n");
    /** The names the bundles go by in the sources; tutLocal is TutorialUi's Tut_Local bundle. */
    private static final Pattern CALL = Pattern.compile("\\b(local|tutLocal|bundle|bundles|strings|localization)\\s*\\.\\s*(?:get|format)\\s*\\(");
    private static final Pattern DETAIL = Pattern.compile("setDetail\\s*\\(\\s*\"([^\"]+)\"");
    private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)");

    @Test
    public void everyKeyTheCodeAsksForIsInTheRootBundle() throws IOException {
        Set<String> local = new TreeSet<>(), tut = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(new File(BASE, "src/main/java").toPath())) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path path : sources) {
            String src = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            Matcher call = CALL.matcher(src);
            while (call.find()) {
                // every literal of the first argument is a key ("a", or cond ? "a" : "b")
                Matcher key = LITERAL.matcher(firstArgument(src, call.end()));
                while (key.find()) (call.group(1).equals("tutLocal") ? tut : local).add(key.group(1));
            }
            // research details are keys stored first and read later with get(research.detail)
            Matcher detail = DETAIL.matcher(src);
            while (detail.find()) local.add(detail.group(1));
        }
        // names read with get(localKey) for every building module and item (ItemHandler.setLocal)
        for (BuildingType type : ItemHandler.buildings.values())
            for (BuildingType.BuildingModule module : type.modules) local.add(module.localKey);
        for (ItemType item : ItemHandler.items.values()) local.add(item.localKey);

        assertFalse("no Tut_Local call found", tut.isEmpty());
        assertMissing("Local", local);
        assertMissing("Tut_Local", tut);
    }

    @Test
    public void localeFilesHaveTheRootKeysAndPlaceholders() throws IOException {
        for (String name : new String[]{"Local", "Tut_Local"}) {
            Map<String, Set<String>> root = placeholders(new File(I18N, name + ".properties"));
            File[] locales = I18N.listFiles((dir, f) -> f.startsWith(name + "_") && f.endsWith(".properties"));
            for (File file : locales == null ? new File[0] : locales) {
                Map<String, Set<String>> locale = placeholders(file);
                Set<String> wrong = new TreeSet<>(root.keySet());
                wrong.addAll(locale.keySet());
                wrong.removeIf(key -> Objects.equals(root.get(key), locale.get(key)));
                assertTrue(file.getName() + " lacks, adds or has other {n} than the root at " + wrong, wrong.isEmpty());
            }
        }
    }

    private static void assertMissing(String name, Set<String> keys) throws IOException {
        Set<String> missing = new TreeSet<>(keys);
        missing.removeAll(placeholders(new File(I18N, name + ".properties")).keySet());
        assertTrue("missing in i18n/" + name + ".properties: " + missing, missing.isEmpty());
    }

    /** Key to its set of {n} indices, read with the parser I18NBundle uses. */
    private static Map<String, Set<String>> placeholders(File file) throws IOException {
        ObjectMap<String, String> props = new ObjectMap<>();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            PropertiesUtils.load(props, reader);
        }
        Map<String, Set<String>> result = new TreeMap<>();
        for (ObjectMap.Entry<String, String> e : props) {
            Set<String> indices = new TreeSet<>();
            Matcher m = PLACEHOLDER.matcher(e.value);
            while (m.find()) indices.add(m.group(1));
            result.put(e.key, indices);
        }
        return result;
    }

    /** The text from start up to the first top-level ',' or the closing ')' of the call. */
    private static String firstArgument(String src, int start) {
        int depth = 0;
        for (int i = start; i < src.length(); i++) {
            char c = src.charAt(i);
            if (c == '"' || c == '\'') {
                for (i++; src.charAt(i) != c; i++) if (src.charAt(i) == '\\') i++;
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                if (depth-- == 0) return src.substring(start, i);
            } else if (c == ',' && depth == 0) {
                return src.substring(start, i);
            }
        }
        throw new IllegalStateException("unclosed call at " + start);
    }
}
