/*
 * Callback that receives the list of child rows once loading ends.
 */
package com.school.pits_jaww.pitschool.List_Mychildern;

import com.school.pits_jaww.pitschool.listview.RowItem;

import java.util.List;

public interface AsyncResponseMychi {
    void processFinish(List<RowItem> output);
}
