package com.zaldevo.imooc.logic.service_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.base.utils.ParseXMLUtil;
import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads course sections from a presentation XML in the background. */
public class MCCourseService {
    /**
     * One thread for every service, so jobs run one after another: the XMLs of one cloud user
     * are all downloaded to the same file (basePath/user/data/).
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MCCourseService");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Downloads the XML at xmlUrl (or reads it as a local file when isCache) and parses it, then
     * answers cb on the main thread: SUCCESS with a non-empty list, EMPTY with an empty one,
     * FAILURE (and the sections parsed so far) when the download or the parse fails.
     */
    public void getSFPNodesFromPresentation(boolean isCache, int current, String dirName, String xmlUrl,
                                            MCAnalyzeBackBlock cb, Context ctx) {
        WORKER.execute(() -> {
            List<MCXmlSectionModel> list = new ArrayList<>();
            MCResultCode code;
            try {
                ParseXMLUtil.xlParseDoubleMp4(isCache, dirName, xmlUrl, list);
                code = list.isEmpty() ? MCResultCode.MC_RESULT_CODE_EMPTY : MCResultCode.MC_RESULT_CODE_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                code = MCResultCode.MC_RESULT_CODE_FAILURE;
            }
            MCServiceResult result = new MCServiceResult(code);
            new Handler(Looper.getMainLooper()).post(() -> cb.OnAnalyzeBackBlock(current, result, list));
        });
    }
}
