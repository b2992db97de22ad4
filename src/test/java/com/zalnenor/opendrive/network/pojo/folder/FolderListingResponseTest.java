/*
 * Parses two listing pages from JSON with Gson and merges the second into the first. It checks
 * that folder and file lists are concatenated in order. It also checks that every scalar, the
 * offset and the request time come from the newer page, even where that page lacks them.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A later page merged into the listing: lists appended in order, the rest taken from the newer page. */
public class FolderListingResponseTest {

    @Test
    public void newerPageIsAppendedAndReplacesTheScalars() {
        FolderListingResponse first = page("{\"DirUpdateTime\":\"10\",\"Name\":\"Docs\",\"ParentFolderID\":\"0\","
                + "\"ResponseType\":0,\"Folders\":[{\"FolderID\":\"1\",\"Name\":\"A\"}],\"Files\":[{\"FileId\":\"7\",\"Name\":\"x.txt\"}]}");
        // Offset and request time are set after parsing, so the merge can be seen to replace them
        // as well.
        first.setLastKnownOffset("0");
        first.setLastRequestTime("0");
        FolderListingResponse second = page("{\"DirUpdateTime\":\"12\",\"ResponseType\":1,"
                + "\"Folders\":[{\"FolderID\":\"2\",\"Name\":\"B\"}],\"Files\":[{\"FileId\":\"8\",\"Name\":\"y.txt\"},{\"FileId\":\"7\",\"Name\":\"x.txt\"}]}");
        second.setLastKnownOffset("100");
        second.setLastRequestTime("10");

        first.updateWithNewerResponse(second);

        assertEquals(List.of("A", "B"), folderNames(first));
        // No duplicates are removed: file 7 is on both pages and so appears twice.
        assertEquals("an item on both pages is kept twice", List.of("7", "8", "7"), fileIds(first));
        assertEquals("12", first.getDirUpdateTime());
        assertEquals(Integer.valueOf(1), first.getResponseType());
        // The second page has no Name or ParentFolderID, and the merge still overwrites both with
        // null.
        assertNull("a missing value replaces the old one", first.getName());
        assertNull(first.getParentFolderID());
        assertEquals("100", first.getLastKnownOffset());
        assertEquals("10", first.getLastRequestTime());

        // An empty newer page appends nothing and leaves 3 files, yet it resets the offset to null
        // because it never set one.
        first.updateWithNewerResponse(page("{\"Folders\":[],\"Files\":[]}"));
        assertEquals(3, first.getFiles().size());
        assertNull(first.getLastKnownOffset());
    }

    private static FolderListingResponse page(String json) {
        return new Gson().fromJson(json, FolderListingResponse.class);
    }

    private static List<String> folderNames(FolderListingResponse response) {
        List<String> names = new ArrayList<>();
        for (Folder folder : response.getFolders()) {
            names.add(folder.getName());
        }
        return names;
    }

    private static List<String> fileIds(FolderListingResponse response) {
        List<String> ids = new ArrayList<>();
        for (File file : response.getFiles()) {
            ids.add(file.getFileId());
        }
        return ids;
    }
}
