/*
 * Reads the stage-direction entry from the settings file of the edited work, or of
 * play_works.mWorks when Ones.isPlayWorks is set, and returns it as an int, or 0 when Util.isNum
 * rejects the text.
 */
package com.zaldetec.blocks.activity.deve.util;

import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class worksUtil {
    public  static int GetWorksDirection()
    {
        String filePath=Ones.RootPath+"/"+ Ones.EditWorksName+"/参数配置.txt";
        if(Ones.isPlayWorks)
            filePath=Ones.RootPath+"/play_works/"+play_works.mWorks+"/参数配置.txt";
        String text= MyFileHoop.readObject(filePath,"舞台方向");
        if(Util.isNum(text))
            return Integer.parseInt(text);
        else
            return 0;
    }
}
