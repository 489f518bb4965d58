package com.zaldevo.imooc.logic.service_;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.List;

/** Receives the sections parsed from a presentation XML, on the main thread. */
public interface MCAnalyzeBackBlock {
    /**
     * @param current the index the caller passed with the request
     * @param list    the MCXmlSectionModel list: main model, then chapters, then slides
     */
    void OnAnalyzeBackBlock(int current, MCServiceResult result, List list);
}
