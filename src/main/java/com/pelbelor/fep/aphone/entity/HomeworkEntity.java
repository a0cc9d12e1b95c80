package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One homework of the pupil's class: its parts (read texts, exercises, words, recite texts, paper work) and their
 * done flags.
 */
public class HomeworkEntity implements Serializable {

    public int home_work_id;
    public long begin_time;
    public long end_time;
    public long now_time;
    public String end_time_str;
    public int gold;
    public String bonus_gold;
    public int has_get_gold;
    public String hand_written_work_remark;
    public String hand_written_work_content;
    public int if_hand_written_work_finished;
    public String[] exercises_ids;
    public int if_exercises_finished;
    public int exercises_score;
    public String[] words_ids;
    public int if_word_finished;
    public int word_score;
    public List<ReadTextEntity> read_text_list;
    public List<ReciteTextEntity> recite_text_list;
}
