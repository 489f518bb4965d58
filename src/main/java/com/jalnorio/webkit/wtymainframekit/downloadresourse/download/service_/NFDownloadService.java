package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import com.jalnorio.download.DownloadService;

/** The download engine service that MCDownloadHelper binds. */
public class NFDownloadService extends DownloadService {
}
