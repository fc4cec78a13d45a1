/*
 * Reads ALSA's /proc/asound tree to describe the current audio output. Internal playback is found
 * by walking cardN directories, their pcmNp playback directories and their subN substreams, then
 * parsing each substream's hw_params file. USB output is read from the first streamN file under
 * any card. Both public methods return a DeviceInfo or null, and the files are reread on every
 * call, so results reflect the state at call time.
 */
package jp.co.zenratix.neplayer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.music.DeviceInfo;

public class ASoundUtil {

    /**
     * listFiles returns null when the directory cannot be listed, and the loop then throws
     * NullPointerException; both public callers catch it and report no device.
     */
    private File[] getCardPathList() {
        List<File> cardPathList = new ArrayList<File>();
        //linuxファイルなのでString型で生成する
        String path = "/proc/asound/";
        File f = new File(path);

        File[] fileList = f.listFiles();
        for (File file : fileList) {
            String name = file.getName();
            // Only entries named card followed by digits, such as card0 or card12, are kept; other
            // entries in the directory are skipped.
            String regex = "^card[0-9]+$";
            boolean isMatch = name.matches(regex);
            if (isMatch == true) {
                cardPathList.add(file);
            }
        }
        return cardPathList.toArray(new File[]{});
    }

    private File[] getPlaybackPcmList() {
        List<File> pcmPathList = new ArrayList<File>();

        File[] cardPathList = getCardPathList();
        for (File cardPath : cardPathList) {
            File[] fileList = cardPath.listFiles();
            for (File file : fileList) {
                String name = file.getName();
                // The trailing p selects playback PCMs such as pcm0p; capture PCMs ending in c do
                // not match.
                String regex = "^pcm[0-9]+p$";
                boolean isMatch = name.matches(regex);
                if (isMatch == true) {
                    pcmPathList.add(file);
                }
            }
        }
        return pcmPathList.toArray(new File[]{});
    }

    private File[] getPcmSubFolderList() {
        List<File> subFolderList = new ArrayList<File>();
        File[] pcmList = getPlaybackPcmList();

        for (File pcmFile : pcmList) {
            File[] fileList = pcmFile.listFiles();
            for (File file : fileList) {
                String name = file.getName();
                String regex = "^sub[0-9]+$";
                boolean isMatch = name.matches(regex);
                if (isMatch == true) {
                    subFolderList.add(file);
                }
            }
        }
        return subFolderList.toArray(new File[]{});
    }

    /**
     * Returns the first streamN entry found, so with several matching entries only one is
     * reported, and which one depends on listFiles order, which is not guaranteed.
     */
    private File getStreamPath() {
        File[] cardPathList = getCardPathList();
        for (File cardPath : cardPathList) {
            File[] fileList = cardPath.listFiles();
            for (File file : fileList) {
                String name = file.getName();
                String regex = "^stream[0-9]+$";
                boolean isMatch = name.matches(regex);
                if (isMatch == true) {
                    return file;
                }
            }
        }
        return null;
    }

    public static class OutputParam {
        public String format = "";
        public String channels = "";
        public String rate = "";
    }

    /**
     * Each line is split on single spaces and only the first two tokens are used, so "rate: 48000
     * (48000/1)" gives the name "rate:" and the value "48000"; names are matched by prefix, which
     * is why the colon does not matter. Returns null when the file is absent, unreadable or has
     * none of the three properties.
     */
    private OutputParam getHwParam(final File subFolder) {
        File hwPath = new File(subFolder, "hw_params");
        if (hwPath.exists() == false) {
            return null;
        }

        OutputParam p = new OutputParam();
        BufferedReader br = null;
        FileInputStream fi = null;
        boolean isNoData = true;
        try {
            fi = new FileInputStream(hwPath);
            br = new BufferedReader(new InputStreamReader(fi));
            String line = null;
            while ((line = br.readLine()) != null) {
                String[] texts = line.split(" ");
                // One-word lines carry no value and are skipped.
                if (texts.length < 2) {
                    continue;
                }

                String propertyName = texts[0].trim();
                String data = texts[1].trim();
                if (propertyName.indexOf("format") == 0) {
                    p.format = data;
                    isNoData = false;
                } else if (propertyName.indexOf("channels") == 0) {
                    p.channels = data;
                    isNoData = false;
                } else if (propertyName.indexOf("rate") == 0) {
                    p.rate = data;
                    isNoData = false;
                }
            }
        } catch (FileNotFoundException e) {
            LogExt.printStackTrace(e);
            return null;
        } catch (IOException e) {
            LogExt.printStackTrace(e);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
        }

        if (isNoData == true){
            return null;
        }
        return p;
    }

    //内部デバイス情報の取得
    public DeviceInfo getInternalDeviceInfo() {
        // isRunning becomes true only once a substream's rate and channels parse, so the method
        // returns null when no substream has usable hw_params.
        boolean isRunning = false;
        DeviceInfo info = new DeviceInfo();
        try {
            File[] subFolderList = getPcmSubFolderList();

            for (final File subFolder : subFolderList) {
                OutputParam param = getHwParam(subFolder);

                if (param != null) {
                    // The device type is set even when the parsing below fails, but that result is
                    // discarded unless some substream succeeds.
                    info.setDeviceType(1);
                    try {
                        int rate = Integer.parseInt(param.rate, 10);
                        // Across substreams the highest rate wins: with 44100 then 48000, the
                        // second replaces format, rate and channels, while an equal rate keeps the
                        // first. If channels then fails to parse, format and rate stay updated but
                        // this substream does not set isRunning.
                        if (rate > info.getSamplingrate()){
                            info.setFormat(param.format);
                            info.setSamplingrate(rate);
                            info.setChannel(Integer.parseInt(param.channels, 10));
                        }
                        isRunning = true;
                    }catch (Exception e){
                        continue;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        if(isRunning == false){
            return null;
        }

        return info;
    }

    public DeviceInfo getUsbDeviceInfo(){
        // Both values start empty so the checks after reading can tell whether anything was found.
        String deviceName = "";
        String rate = "";
        FileInputStream fi = null;
        BufferedReader br = null;
        try {
            File streamPath = getStreamPath();
            if (streamPath != null && streamPath.exists() == true) {
                fi = new FileInputStream(streamPath.getAbsolutePath());
                br = new BufferedReader(new InputStreamReader(fi));
                String line = "";
                while((line = br.readLine()) != null) {
                    String trimLine = line.trim();
                    // The text before " at " becomes the device name; later such lines overwrite
                    // earlier ones until the frequency line ends the loop.
                    String[] texts = trimLine.split(" at ");
                    if (texts.length > 1){
                        deviceName = texts[0];
                    }

                    // For "Momentary freq = 48000 Hz (0x30.0000)" the lazy group captures " 48000
                    // ", trimmed to "48000"; the first such line stops reading.
                    String regex = "Momentary freq =(.*?)Hz";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(trimLine);
                    if (m.find() == true){
                        rate = m.group(1).trim();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LogExt.printStackTrace(e);
        } catch (IOException e) {
            LogExt.printStackTrace(e);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
        }

        DeviceInfo info = null;
        // An empty name means no stream file or no " at " line was seen, and null is returned even
        // if a rate was found.
        if (deviceName.equals("") == false){
            info = new DeviceInfo();
            info.setDeviceType(2);
            info.setDeviceName(deviceName);
            if (rate.equals("") == false){
                // The rate is parsed as a float and truncated, so "44099.9" gives 44099; without a
                // frequency line the sampling rate is 0.
                info.setSamplingrate((int)Float.parseFloat(rate));
            }else{
                info.setSamplingrate(0);
            }
        }
        return info;
    }

}
