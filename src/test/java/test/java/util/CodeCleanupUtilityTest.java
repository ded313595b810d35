package test.java.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.CodeCleanupUtility;

public class CodeCleanupUtilityTest {

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /** The unused local "count" is annotated at its declaration only, not above a return of another "count". */
    @Test
    public void testUnusedVariableNotAnnotatedAtReturn() throws Exception {
        File source = tempFolder.newFile("Punkte.java");
        Files.write(source.toPath(), List.of(
                "class Punkte {",
                "    void a() {",
                "        final int count = 0;",
                "    }",
                "    int b(int count, boolean leer) {",
                "        if (leer) return 0; else return count;",
                "    }",
                "}"));
        Method processFile = CodeCleanupUtility.class.getDeclaredMethod("processFile", String.class, Set.class, Set.class);
        processFile.setAccessible(true);

        processFile.invoke(null, source.getPath(), Set.of(), Set.of("count"));

        List<String> lines = Files.readAllLines(source.toPath());
        assertEquals(9, lines.size());
        assertEquals("        @SuppressWarnings(\"unused\")", lines.get(2));
        assertEquals("        if (leer) return 0; else return count;", lines.get(6));
    }
}
