/*
 * Callback for one speech recording: told when it starts, then given either its KdxfEvalResult or
 * an error code.
 */
package com.zalbevia.student.listener;

import com.zalbevia.student.response.vo.KdxfEvalResult;

/**
 * onRecordError's code is 0 when the KDXF evaluation failed, 1 when the backend's did and 2 when
 * the microphone could not record.
 */
public interface RecordListener {
    void onEvalResult(KdxfEvalResult result);

    void onRecordError(int code);

    void onRecordStart();
}
