/*
 * Checks FileHelper.getFilesInDir on a JUnit temporary folder. With the flag true, it collects the
 * names of files in the folder and its subfolder. A path to a plain file yields a failed Result
 * with DIR_NOT_FOUND.
 */
package pl.selvalor.ksandroidcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import pl.selvalor.ksandroidcommon.Errors;
import pl.selvalor.ksandroidcommon.Result;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderListsItsFilesAndAFileGivesAnErrorResult() throws Exception {
        File file = folder.newFile("a.txt");
        folder.newFolder("sub");
        new File(folder.getRoot(), "sub/b.txt").createNewFile();

        ArrayList<String> names = new ArrayList<>();
        assertTrue(FileHelper.getFilesInDir(folder.getRoot().getPath(), names, true).isSuccess());
        // Sorted because the listing order is not fixed. The expected [a.txt, b.txt] also shows
        // that the folder "sub" itself is not listed.
        Collections.sort(names);
        assertEquals("[a.txt, b.txt]", names.toString());

        // A path that names a file rather than a folder.
        Result result = FileHelper.getFilesInDir(file.getPath(), new ArrayList<>(), true);
        assertFalse(result.isSuccess());
        assertEquals(Errors.DIR_NOT_FOUND, result.getErrCode());
    }
}
