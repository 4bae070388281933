/*
 * Builds the list of local projects by scanning RootPath for folders that hold a same-named .sb3
 * file. getLocalWorks collects one entry per such folder with that file's last-modified time.
 * sortWorksList then orders the entries by those parsed times with an insertion sort.
 */
package com.zaldetec.blocks.activity.deve;

import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.util.ArrayList;
import java.util.List;

public class getWorksList {
    public static List<worksStruct> getLocalWorks(){
        String fullpath = "";
        List<worksStruct> list = new ArrayList<>();
        List<String> strs = MyFileHoop.getFolders(Ones.RootPath);
        for (int i = 0; i < strs.size(); i++) {
            String folderName = strs.get(i);
            // A folder counts only if it holds <folder>/<folder>.sb3, e.g. RootPath/cat/cat.sb3;
            // other folders are skipped.
            String fileName = folderName + ".sb3";
            fullpath = Ones.RootPath + "/" + folderName + "/" + fileName;
            if(MyFileHoop.isExists(fullpath)) {
                String createTime = MyFileHoop.getLastModified(fullpath);
                worksStruct w = new worksStruct();
                w.createTime = createTime;
                // The listed name is cut at the first dot, so folder "cat.v2" is shown as "cat"
                // even though its file is cat.v2.sb3.
                int index = folderName.indexOf(".");
                if (index != -1) {
                    folderName = folderName.substring(0, index);
                }
                w.worksName = folderName;
                list.add(w);
            }
        }
        return sortWorksList(list);
    }
    // Sorts newest first
    static List<worksStruct> sortWorksList(List<worksStruct> list){
        List<worksStruct> tmps = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            worksStruct ws = list.get(i);
            long lg1 = Util.dateToLong(ws.createTime);
            int count = 0;
            // Walks past every entry that is at least as new, so equal times keep their input
            // order: times 5, 9, 5 give 9, 5, 5 with the two 5s in their original order.
            for (int j = 0; j < tmps.size(); j++) {
                long lg2 = Util.dateToLong(tmps.get(j).createTime);
                if(lg2 < lg1){
                    break;
                }
                count++;
            }
            tmps.add(count,ws);
        }
        return tmps;
    }
    public static class worksStruct{
        public String worksName;
        public String createTime;
    }
}
