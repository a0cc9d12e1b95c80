/*
 * Gson reads the data JSON into a plain Object: maps, lists or primitives.
 */
package com.pelbelor.fep.aphone.poc.question;

import com.pelbelor.fep.aphone.poc.ResponseParser;

public class SubmitExerciseTask extends ResponseParser<Object> {
}
