/*
 * Keeps pending tracking records in a map keyed by their time string, mirrors that map to an
 * encrypted JSON file under the app's files directory, and sends each record to the server through
 * EventReporter according to its event type. Every add or remove changes the map under its lock
 * and then queues a persist task. reportStoredInfos queues a task that reloads the file, replaces
 * the map and dispatches every record. Queued tasks run one at a time, each on a fresh thread,
 * chained through the running flag and runNext. The reply callbacks call removeTrackInfo, so an
 * acknowledged record leaves both the map and the file.
 */
package com.dalterio.module.trackcore.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalterio.module.trackcore.bean.DeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.RoleOuterClass;
import com.dalterio.module.trackcore.bean.SdkDotOuterClass;
import com.dalterio.module.trackcore.bean.SdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.SdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.TomorrowLoginLogClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.CryptoEngine;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：追踪缓存管理
 */

public final class TrackCacheManager implements Handler.Callback{
    /**
     * Application context taken in the constructor, so the manager does not keep a shorter-lived
     * Context alive. It is package-visible because the reply callbacks pass it to EventReporter
     * for device-active reports.
     */
    Context appContext;
    /**
     * Pending background tasks (persists and stored-data reports), taken in FIFO order by runNext.
     * enqueue and runNext also lock on this queue, so the empty check, the flag update and the
     * poll happen together.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * In-memory cache keyed by TrackInfos.getTime(); every access locks on this map. The add
     * methods ignore a second record with a time key that is already present.
     */
    private final HashMap<String, TrackInfos> trackInfos = new HashMap<>();
    /**
     * True from the moment runNext starts a task until that task clears it at its end, so only one
     * queued task runs at a time. It is volatile because task threads write it while other threads
     * read it in runNext.
     */
    private volatile boolean running = false;
    private TrackInfos lastInfo;



    /**
     * Subdirectory of the app's internal files directory that holds the cache file.
     */
    private static final String TRACK_DIR = "rastar_track";
    /**
     * Cache file name. It is also the second argument to CryptoEngine.encrypt and
     * CryptoEngine.decrypt, so writing and reading stay paired on the same value.
     */
    private static final String CONFIG_FILE_NAME = "track.config";
    public TrackCacheManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private TrackInfos getTrackInfo(String time) {
        synchronized (trackInfos) {
            return trackInfos.get(time);
        }
    }

    /**
     * 将数据序列化成JSON字符串
     */
    private String serialize(HashMap<String, TrackInfos> infos) {
        // A null or empty map yields an empty string, not an empty JSON object.
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        // Output shape is one top-level key per time, each holding only the record's non-empty
        // fields. For example, a role record at time "t1" becomes
        // {"t1":{"trackEvent":"role","roleInfoStr":...,"time":"t1"}}; parseTrackInfos reverses
        // this.
        JSONObject result = new JSONObject();
        try {
            for (String time : infos.keySet()) {
                TrackInfos trackInfo = infos.get(time);
                // A single null value abandons the whole serialization and returns an empty
                // string, discarding entries already built.
                if (trackInfo == null) {
                    return "";
                }
                JSONObject json = new JSONObject();
                // Empty fields are omitted, so parseTrackInfos leaves them unset on the rebuilt
                // record.
                if (!TextUtils.isEmpty(trackInfo.getTrackEvent()))
                    json.put("trackEvent",trackInfo.getTrackEvent());
                if (!TextUtils.isEmpty(trackInfo.getGyroInfoStr()))
                    json.put("gyroInfoStr",trackInfo.getGyroInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getBasicInfoStr()))
                    json.put("basicInfoStr",trackInfo.getBasicInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getDeviceActiveInfoStr()))
                    json.put("deviceActiveInfoStr",trackInfo.getDeviceActiveInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getRoleInfoStr()))
                    json.put("roleInfoStr",trackInfo.getRoleInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getSdkDotInfoStr()))
                    json.put("sdkDotInfoStr",trackInfo.getSdkDotInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getSdkRunErrInfoStr()))
                    json.put("sdkRunErrInfoStr",trackInfo.getSdkRunErrInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getSdkRunLogInfoStr()))
                    json.put("sdkRunLogInfoStr",trackInfo.getSdkRunLogInfoStr());
                if (!TextUtils.isEmpty(trackInfo.getTime()))
                    json.put("time",trackInfo.getTime());
                if (!TextUtils.isEmpty(trackInfo.getSdkTomorrowLoginLogStr()))
                    json.put("sdkTomorrowLoginLogStr",trackInfo.getSdkTomorrowLoginLogStr());
                if (!TextUtils.isEmpty(trackInfo.getSdkRoleTaskStr()))
                    json.put("sdkRoleTaskStr",trackInfo.getSdkRoleTaskStr());
                result.put(time, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because exceptions from put are swallowed above, this can hold only the entries built
        // before a failure.
        return result.toString();
    }

    /**
     * 从JSONObject解析出数据
     */
    private Map<String, TrackInfos> parseTrackInfos(JSONObject jsonObject) {
        // Each top-level key becomes the map key, and its nested object fills a fresh TrackInfos
        // field by field. The map key comes from the JSON key, not from the nested "time" field.
        Iterator<String> it = jsonObject.keys();
        HashMap<String, TrackInfos> result = new HashMap<>();
        try {
            while (it.hasNext()) {
                TrackInfos trackInfos = new TrackInfos();
                String time = it.next();
                // getJSONObject throws if the value under a key is not an object. The catch below
                // then ends the loop but still returns the records already put into result.
                JSONObject json = jsonObject.getJSONObject(time);
                if (json.has("trackEvent"))
                    trackInfos.setTrackEvent(json.getString("trackEvent"));
                if (json.has("gyroInfoStr"))
                    trackInfos.setGyroInfoStr(json.getString("gyroInfoStr"));
                if (json.has("basicInfoStr"))
                    trackInfos.setBasicInfoStr(json.getString("basicInfoStr"));
                if (json.has("deviceActiveInfoStr"))
                    trackInfos.setDeviceActiveInfoStr(json.getString("deviceActiveInfoStr"));
                if (json.has("roleInfoStr"))
                    trackInfos.setRoleInfoStr(json.getString("roleInfoStr"));
                if (json.has("sdkDotInfoStr"))
                    trackInfos.setSdkDotInfoStr(json.getString("sdkDotInfoStr"));
                if (json.has("sdkRunErrInfoStr"))
                    trackInfos.setSdkRunErrInfoStr(json.getString("sdkRunErrInfoStr"));
                if (json.has("sdkRunLogInfoStr"))
                    trackInfos.setSdkRunLogInfoStr(json.getString("sdkRunLogInfoStr"));
                if (json.has("time"))
                    trackInfos.setTime(json.getString("time"));
                if (json.has("sdkTomorrowLoginLogStr"))
                    trackInfos.setSdkTomorrowLoginLogStr(json.getString("sdkTomorrowLoginLogStr"));
                if (json.has("sdkRoleTaskStr"))
                    trackInfos.setSdkRoleTaskStr(json.getString("sdkRoleTaskStr"));
                result.put(time, trackInfos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 缓存到硬盘
     */
    private void persistAsync() {
        // The map is copied under its lock and written on the task thread, so the file I/O never
        // holds the map lock. Callers may call this while holding that lock, because this method
        // only queues work.
        enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, TrackInfos> newInfos;
                    synchronized (trackInfos) {
                        // Changes made after this copy are picked up by the next queued persist,
                        // not by this one.
                        newInfos = new HashMap<>(trackInfos);
                    }
                    TrackLog.debug("storage trackInfo size:"+newInfos.size());
                    writeToFile(newInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when the write failed, so a bad write never stalls the queue.
                // runNext then starts the next waiting task, if there is one.
                running = false;
                runNext();
            }
        });
    }


    /**
     * Adds a task and tries to start it at once; a null task is dropped.
     */
    private void enqueue(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (taskQueue) {
            try {
                // The queue is unbounded, so put never waits for space. It throws only if the
                // calling thread is interrupted, and the task is then lost.
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Called after leaving the queue lock; runNext takes that lock again itself.
        runNext();
    }

    /**
     * Copy of the values taken under the lock, so dispatch can iterate while the reply callbacks
     * remove entries from the map.
     */
    private List<TrackInfos> snapshotTrackInfos() {
        synchronized (trackInfos) {
            return new ArrayList<>(trackInfos.values());
        }
    }

    /**
     * 缓存到硬盘
     */
    private void writeToFile(HashMap<String, TrackInfos> newInfos) {
        try {
            // The serialized snapshot is encrypted with the config file name as the second
            // argument, and the result replaces the file's entire content.
            String content = CryptoEngine.encrypt(serialize(newInfos),CONFIG_FILE_NAME);
            File file = getConfigFile();
            // getConfigFile creates a missing file, so the write is skipped only when that
            // creation failed.
            if (file.exists()) {
                // false selects overwrite mode, so earlier content is replaced, not appended to.
                FileWriter fileWriter=new FileWriter(file.getAbsolutePath(),false);
                try {
                    fileWriter.write(content);
                } finally {
                    fileWriter.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地硬盘缓存配置文件
     */
    private File getConfigFile() {
        // An empty file is created on first use, so loadFromFile and writeToFile get a file that
        // exists unless creation throws.
        File file = new File(getTrackDir() + File.separator + CONFIG_FILE_NAME);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 获取本地保存文件根目录
     */
    private String getTrackDir() {
        // Creates the directory tree under getFilesDir() when it is missing.
        File file = new File(appContext.getFilesDir() + File.separator + TRACK_DIR);
        try {
            if (!file.exists() && !file.isFile()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Starts the head of the queue on a new thread, unless a task is already running or the queue
     * is empty. The check, the flag set and the poll share the queue lock, so two callers cannot
     * both start a task.
     */
    private void runNext() {
        synchronized (taskQueue) {
            if (running || taskQueue.isEmpty()) {
                return;
            }
            running = true;
            Runnable next = taskQueue.poll();
            Thread thread = new Thread(next);
            thread.start();
        }
    }

    /**
     * 从硬盘缓存读取数据
     */
    private void loadFromFile() {
        // Reads the whole encrypted file, decrypts it, and replaces the in-memory map with its
        // contents.
        File file = getConfigFile();
        if (!file.exists()) {
            return ;
        }
        String encryptStr="";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(getConfigFile()));
            String line="";
            // Lines are joined without separators, so any line breaks in the stored text are
            // dropped before decryption.
            while((line=bufferedReader.readLine())!=null){
                encryptStr += line;
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty file, such as on first run, leaves the map as it is.
        if (encryptStr.equals("")) {
            return ;
        }
        try {
            String result = CryptoEngine.decrypt(encryptStr,CONFIG_FILE_NAME);
            // An empty decrypt result also leaves the map untouched.
            if(TextUtils.isEmpty(result))
                return ;
            JSONObject jsonObject = new JSONObject(result);
            // Clear and putAll happen under one lock, so the file's contents replace the map
            // outright instead of merging with it.
            synchronized (trackInfos) {
                trackInfos.clear();
                trackInfos.putAll(parseTrackInfos(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除追踪数据
     */
    public void removeTrackInfo(TrackInfos trackInfo) {
        // Removal goes by the record's time key, so any cached record with that same time is the
        // one removed; a persist is then queued.
        if (trackInfo == null) {
            return ;
        }
        synchronized (trackInfos) {
            trackInfos.remove(trackInfo.getTime());
            TrackLog.debug("delete trackInfo");
            // This only queues the persist; the snapshot is taken later, on the task thread.
            persistAsync();
        }
    }

    /**
     * 添加追踪数据
     */
    public void addTrackInfos(Collection<TrackInfos> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        synchronized (trackInfos) {
            for (TrackInfos info : infos) {
                String time =info.getTime();
                // An existing key wins. For example, adding two records both timed "t1" keeps the
                // first one.
                if (!trackInfos.containsKey(time)) {
                    trackInfos.put(time, info);
                }
            }
            // A persist is queued even when every record was a duplicate.
            persistAsync();
        }
    }

    /**
     * 数据分发，按事件类型上报数据
     */
    public void dispatch(TrackInfos trackInfo) {
        if (trackInfo == null) {
            return;
        }
        // getTrackEvent() must be non-null, because a String switch dereferences it. An event that
        // matches no case sends nothing, and the record stays cached.
        switch (trackInfo.getTrackEvent()) {
            case "active":
                try {
                    // This decode serves only the debug log; if it fails, the error is printed and
                    // the report is still sent.
                    TrackLog.debug("init collect:"+DeviceActiveOuterClass.DeviceActiveV15.parseFrom(EncodeUtils.base64Decode(trackInfo.getDeviceActiveInfoStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback holds this manager and the record, so a positive reply can remove
                // exactly this entry.
                EventReporter.initCollect(appContext, trackInfo, new InitReportCallback(this, trackInfo));
                break;
            case "role":
                try {
                    TrackLog.debug("role report:" + RoleOuterClass.Role.parseFrom(EncodeUtils.base64Decode(trackInfo.getRoleInfoStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.submitRoleInfos(appContext, trackInfo, new RoleReportCallback(this, trackInfo));
                break;
            case "sdkDot":
                try {
                    TrackLog.debug("node collect:"+SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(trackInfo.getSdkDotInfoStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportNodeLog(appContext, trackInfo, new SdkDotReportCallback(this, trackInfo));
                break;
            case "sdkRuning":
                try {
                    TrackLog.debug("Running collect:"+SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils.base64Decode(trackInfo.getSdkRunLogInfoStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportRunLog(appContext, trackInfo, new SdkRunLogReportCallback(this, trackInfo));
                break;
            case "sdkRunError":
                try {
                    TrackLog.debug("Runrror collect:"+SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils.base64Decode(trackInfo.getSdkRunErrInfoStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportRunError(appContext, trackInfo, new SdkRunErrReportCallback(this, trackInfo));
                break;
            case "tomorrow_login":
                try {
                    TrackLog.debug("Tomorrow login collect:"+ TomorrowLoginLogClass.TomorrowLgoinLog.parseFrom(EncodeUtils.base64Decode(trackInfo.getSdkTomorrowLoginLogStr())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportTomorrowLoginLog(appContext, trackInfo, new TomorrowLoginReportCallback(this, trackInfo));
                break;
            case "roleTask":
                // The role-task case and the gyro case skip the debug decode and share
                // StoredReportCallback for their replies.
                EventReporter.reportRoleTask(appContext, trackInfo, new StoredReportCallback(this, trackInfo));
                break;
            case " gyroChange":
                EventReporter.reportGyroscope(appContext, trackInfo, new StoredReportCallback(this, trackInfo));
                break;

        }
    }

    /**
     * 添加缓存数据
     */
    public void addTrackInfo(TrackInfos trackInfo) {
        // Follows the same duplicate rule as addTrackInfos for a single record, and queues a
        // persist even when the key already existed.
        if (trackInfo == null) {
            return;
        }
        synchronized (trackInfos) {
            if (!trackInfos.containsKey(trackInfo.getTime())) {
                trackInfos.put(trackInfo.getTime(), trackInfo);
                TrackLog.debug("input TrackInfo");
            }
            persistAsync();
        }

    }

    /**
     * 上报硬盘中缓存的数据
     */
    public void reportStoredInfos() {
        // Runs as a queued task, so it never overlaps a file write: it reloads the file into the
        // map, snapshots the map, and dispatches each record.
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The file replaces the map's contents, so this pass sends what was last
                // persisted.
                loadFromFile();
                List<TrackInfos> list = snapshotTrackInfos();
                TrackLog.debug("read storage trackInfo size:"+list.size());
                // The early exit still clears the flag and starts the next task, just as the
                // normal path does.
                if (list.size() == 0) {
                    running = false;
                    runNext();
                    return;
                }
                for (TrackInfos info : list) {
                    // Each record goes to EventReporter with its callback; a positive reply calls
                    // removeTrackInfo, which queues another persist.
                    dispatch(info);
                }
                // Cleared once every dispatch call has returned.
                running = false;
                runNext();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells an Android Handler that no message was consumed here, so it falls
        // back to its own handleMessage.
        return false;
    }
}
