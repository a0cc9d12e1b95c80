/*
 * Reads and writes the current pupil's MessageEn rows through the app database, scoping each query
 * by OwnApplication.getUserId(). getMessages pages through the rows, saveOrUpdateAll merges server
 * messages into stored rows matched by server id, and markAsRead flags both the given object and
 * its stored row. Both writes wrap runtime failures in DbException, and find is the lookup they
 * share.
 */
package com.pelbelor.fep.aphone.db;

import com.lidroid.xutils.exception.DbException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.entity.MessageEn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pupil's messages kept in the app database.
 */
public class MessageDao {

    private static final MessageDao INSTANCE = new MessageDao();

    public static MessageDao getInstance() {
        return INSTANCE;
    }

    /** Up to limit messages older than beforeAddTime (0: the newest), newest first. */
    public List<MessageEn> getMessages(long beforeAddTime, int limit) {
        // With 0 there is no time bound; otherwise only messages strictly older than beforeAddTime
        // are read, so passing the oldest add_time already shown fetches the next page.
        List<MessageEn> messages = beforeAddTime == 0
                ? AppDatabase.getInstance().findAll(MessageEn.class, "userId=?", OwnApplication.getUserId())
                : AppDatabase.getInstance().findAll(MessageEn.class, "userId=? AND add_time<?", OwnApplication.getUserId(), beforeAddTime);
        Collections.sort(messages, new Comparator<MessageEn>() {
            @Override
            public int compare(MessageEn a, MessageEn b) {
                // For a=200 and b=100 this gives -100, so the newer message sorts first.
                return b.getAdd_time() - a.getAdd_time();
            }
        });
        // The rows are sorted in memory and then cut to limit: with 3 stored and limit 10, all 3
        // come back.
        return new ArrayList<MessageEn>(messages.subList(0, Math.min(limit, messages.size())));
    }

    /** Stores the server's messages for the pupil; a message read here stays read. */
    public void saveOrUpdateAll(List<MessageEn> messages) throws DbException {
        try {
            for (MessageEn message : messages) {
                message.setUserId(OwnApplication.getUserId());
                MessageEn stored = find(message);
                if (stored != null) {
                    message._id = stored._id;
                    // The flag stays at 1 if either side is read. For example, 0 from the server
                    // and 1 stored gives 1.
                    message.setIs_read(Math.max(message.getIs_read(), stored.getIs_read()));
                }
                AppDatabase.getInstance().save(message);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void markAsRead(MessageEn message) throws DbException {
        try {
            message.setIs_read(1);
            MessageEn stored = find(message);
            if (stored != null) {
                stored.setIs_read(1);
                AppDatabase.getInstance().save(stored);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private MessageEn find(MessageEn message) {
        return AppDatabase.getInstance().findFirst(MessageEn.class, "id=? AND userId=?", message.getId(), OwnApplication.getUserId());
    }
}
