/*
 * Checks SourceFile's line counting: a file read from disk with non-ASCII UTF-8 text, each break
 * style counted once, and a trailing unterminated fragment counted as a line. It also checks that
 * clearing debug flags on a DebugSourceFile not yet read throws nothing.
 */
package com.obtenix.tools.debugger;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceFileTest
{
    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    @Test
    public void readFileCountsTerminatedLines() throws IOException
    {
        File file = m_dir.newFile("Demo.java");
        Files.write(file.toPath(), "// Gr\u00fc\u00dfe\nclass Demo {\n}\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(3, new SourceFile(file, true).getLineCount());
    }

    @Test
    public void eachBreakStyleCountsOnce()
    {
        SourceFile source = new SourceFile();
        // \r\n is one break and a lone \r or \n one each: a, b, c, d and the empty line give 5,
        // and in the next text the unterminated "last" still counts.
        source.setText("a\nb\r\nc\rd\n\n");
        assertEquals(5, source.countNumberOfLines());
        source.setText("a\nlast");
        assertEquals(2, source.countNumberOfLines());
    }

    @Test
    public void debugFlagsClearOnAFileNotReadYet()
    {
        new DebugSourceFile(m_dir.getRoot().getPath(), "Demo.java", false).clearDebugFlags();
    }
}
