/*
 * One shared instance passes file records to ResourceDao and back, looking each one up by name or
 * by id together with a type.
 */
package com.pelbelor.fep.aphone.cache;

import com.pelbelor.fep.aphone.db.ResourceDao;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The download info of the books' files: a page image by name (type 1), sentence audio by id (type 2).
 */
public class ResourceFileCache {

    private static final ResourceFileCache INSTANCE = new ResourceFileCache();

    public static ResourceFileCache getInstance() {
        return INSTANCE;
    }

    public void saveFiles(List<ResourceFileEn> files) {
        ResourceDao.getInstance().saveAll(files);
    }

    public ResourceFileEn getFile(String name, int type) {
        return ResourceDao.getInstance().getByName(name, type);
    }

    /**
     * Looks up each id in turn and keeps the order of the ids. Ids with no stored record are
     * dropped, so the result can be shorter: 3 ids with one unknown give 2 files.
     */
    public ArrayList<ResourceFileEn> getFiles(ArrayList<Long> ids, int type) {
        ArrayList<ResourceFileEn> files = new ArrayList<ResourceFileEn>();
        for (Long id : ids) {
            ResourceFileEn file = ResourceDao.getInstance().getById(id, type);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }
}
