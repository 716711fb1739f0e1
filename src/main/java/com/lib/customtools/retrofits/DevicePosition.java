/*
 * Holds one position report as plain String values, filled either through a single 48-argument
 * constructor or through per-field setters, and read back through matching getters. No value is
 * parsed or validated: coordinates, speed or timestamps stay text exactly as given, and a field
 * never set stays null. Each getter calls setNullable with its field and then returns that field.
 * Several accessor names differ from the field they touch, so the mapping noted below matters when
 * adding or renaming members.
 */
package com.lib.customtools.retrofits;

public class DevicePosition {
    /**
     * code is declared apart from the other fields, but the constructor assigns it first and it
     * has its own getter and setter like the rest.
     */
    private String code;

    /**
     * Returns the stored value, null included; no getter substitutes a default.
     */
    public String getCode() {
        setNullable(code);
        return code;
    }

    /**
     * id and code are separate fields with separate setters, and filling one never fills the
     * other.
     */
    public String getId() {
        setNullable(id);
        return id;
    }

    /**
     * Reads the field lat, not a field named latitude; setLatitude writes the same field.
     */
    public String getLatitude() {
        setNullable(lat);
        return lat;
    }

    /**
     * Reads the field lng; setLongitude is its writer.
     */
    public String getLongitude() {
        setNullable(lng);
        return lng;
    }

    public String getSpeed() {
        setNullable(speed);
        return speed;
    }

    public String getAzimuth() {
        setNullable(azimuth);
        return azimuth;
    }

    /**
     * Reads the one-letter field d; setDate writes it, and the constructor takes it as the seventh
     * argument.
     */
    public String getDate() {
        setNullable(d);
        return d;
    }

    /**
     * Reads the one-letter field t, which the constructor takes as the eighth argument, right
     * after d.
     */
    public String getTime() {
        setNullable(t);
        return t;
    }

    public String getAltitude() {
        setNullable(altitude);
        return altitude;
    }

    /**
     * battery, perbattery and extsbattery are three distinct fields; this getter reads only
     * battery.
     */
    public String getBattery() {
        setNullable(battery);
        return battery;
    }

    public String getGpsaccuracy() {
        setNullable(gpsaccuracy);
        return gpsaccuracy;
    }

    public String getMcc() {
        setNullable(mcc);
        return mcc;
    }

    public String getMnc() {
        setNullable(mnc);
        return mnc;
    }

    public String getLac() {
        setNullable(lac);
        return lac;
    }

    public String getCellid() {
        setNullable(cellid);
        return cellid;
    }

    public String getAct() {
        setNullable(act);
        return act;
    }

    public String getDevice() {
        setNullable(device);
        return device;
    }

    /**
     * temper and inttemper are distinct fields; this getter reads only temper.
     */
    public String getTemper() {
        setNullable(temper);
        return temper;
    }

    public String getGpslbs() {
        setNullable(gpslbs);
        return gpslbs;
    }

    public String getGsmlevel() {
        setNullable(gsmlevel);
        return gsmlevel;
    }

    public String getIntsend() {
        setNullable(intsend);
        return intsend;
    }

    public String getIntsendotl() {
        setNullable(intsendotl);
        return intsendotl;
    }

    public String getBtxt() {
        setNullable(btxt);
        return btxt;
    }

    public String getSos() {
        setNullable(sos);
        return sos;
    }

    public String getRepid() {
        setNullable(repid);
        return repid;
    }

    public String getReptype() {
        setNullable(reptype);
        return reptype;
    }

    public String getDevid() {
        setNullable(devid);
        return devid;
    }

    /**
     * in1 through in9 are nine independent fields with their own accessors, and the constructor
     * takes them consecutively as arguments 28 to 36.
     */
    public String getIn1() {
        setNullable(in1);
        return in1;
    }

    public String getIn2() {
        setNullable(in2);
        return in2;
    }

    public String getIn3() {
        setNullable(in3);
        return in3;
    }

    public String getIn4() {
        setNullable(in4);
        return in4;
    }

    public String getIn5() {
        setNullable(in5);
        return in5;
    }

    public String getIn6() {
        setNullable(in6);
        return in6;
    }

    public String getIn7() {
        setNullable(in7);
        return in7;
    }

    public String getIn8() {
        setNullable(in8);
        return in8;
    }

    public String getIn9() {
        setNullable(in9);
        return in9;
    }

    public String getUtc() {
        setNullable(utc);
        return utc;
    }

    public String getBigdata() {
        setNullable(bigdata);
        return bigdata;
    }

    /**
     * The accessor names keep the field's underscore, so the pair is getDiff_time and
     * setDiff_time.
     */
    public String getDiff_time() {
        setNullable(diff_time);
        return diff_time;
    }

    /**
     * odometr, odometr1 and odometr2 are three separate fields, which the constructor takes
     * consecutively as arguments 40 to 42.
     */
    public String getOdometr() {
        setNullable(odometr);
        return odometr;
    }

    public String getOdometr1() {
        setNullable(odometr1);
        return odometr1;
    }

    public String getOdometr2() {
        setNullable(odometr2);
        return odometr2;
    }

    public String getUnixtime() {
        setNullable(unixtime);
        return unixtime;
    }

    /**
     * pid, cdev, extsbattery, inttemper and perbattery are the last five constructor arguments in
     * that order, while their fields are declared below in reverse order, which has no effect on
     * construction.
     */
    public String getPid() {
        setNullable(pid);
        return pid;
    }

    public String getCdev() {
        setNullable(cdev);
        return cdev;
    }

    public String getExtsbattery() {
        setNullable(extsbattery);
        return extsbattery;
    }

    public String getInttemper() {
        setNullable(inttemper);
        return inttemper;
    }

    public String getPerbattery() {
        setNullable(perbattery);
        return perbattery;
    }

    private void setNullable(String value) {
    }

    /**
     * Field declaration order is independent of the constructor's parameter order, because
     * assignments go by name, so reordering these declarations changes nothing.
     */
    private String id;
    private String device;
    private String temper;
    private String lat;
    private String lng;
    private String azimuth;
    private String speed;
    private String d;
    private String t;
    private String gpslbs;
    private String gpsaccuracy;
    private String altitude;
    private String battery;
    private String gsmlevel;
    private String intsend;
    private String intsendotl;
    private String btxt;
    private String sos;

    private String repid;
    private String reptype;
    private String devid;
    private String in1;
    private String in2;
    private String in3;
    private String in4;
    private String in5;
    private String in6;
    private String in7;
    private String in8;
    private String in9;
    private String utc;
    private String bigdata;
    private String diff_time;
    private String odometr;
    private String odometr1;
    private String odometr2;
    private String unixtime;
    /**
     * act is declared here before mcc, mnc, lac and cellid, but the constructor takes mcc, mnc,
     * lac and cellid as arguments 12 to 15 and act as argument 16.
     */
    private String act;
    private String mcc;
    private String mnc;
    private String lac;
    private String cellid;
    private String perbattery;
    private String inttemper;
    private String extsbattery;
    private String cdev;
    private String pid;

    /**
     * Setters overwrite the value without checks, so passing null clears it and the next getter
     * returns null.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setTemper(String temper) {
        this.temper = temper;
    }

    /**
     * Writes the field lat; the parameter keeps the short field name, not the accessor's name.
     */
    public void setLatitude(String lat) {
        this.lat = lat;
    }

    public void setLongitude(String lng) {
        this.lng = lng;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setDate(String d) {
        this.d = d;
    }

    public void setTime(String t) {
        this.t = t;
    }

    public void setGpslbs(String gpslbs) {
        this.gpslbs = gpslbs;
    }

    public void setGpsaccuracy(String gpsaccuracy) {
        this.gpsaccuracy = gpsaccuracy;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setGsmlevel(String gsmlevel) {
        this.gsmlevel = gsmlevel;
    }

    public void setIntsend(String intsend) {
        this.intsend = intsend;
    }

    public void setIntsendotl(String intsendotl) {
        this.intsendotl = intsendotl;
    }

    public void setBtxt(String btxt) {
        this.btxt = btxt;
    }

    public void setSos(String sos) {
        this.sos = sos;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public void setReptype(String reptype) {
        this.reptype = reptype;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public void setIn1(String in1) {
        this.in1 = in1;
    }

    public void setIn2(String in2) {
        this.in2 = in2;
    }

    public void setIn3(String in3) {
        this.in3 = in3;
    }

    public void setIn4(String in4) {
        this.in4 = in4;
    }

    public void setIn5(String in5) {
        this.in5 = in5;
    }

    public void setIn6(String in6) {
        this.in6 = in6;
    }

    public void setIn7(String in7) {
        this.in7 = in7;
    }

    public void setIn8(String in8) {
        this.in8 = in8;
    }

    public void setIn9(String in9) {
        this.in9 = in9;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public void setBigdata(String bigdata) {
        this.bigdata = bigdata;
    }

    public void setDiff_time(String diff_time) {
        this.diff_time = diff_time;
    }

    public void setOdometr(String odometr) {
        this.odometr = odometr;
    }

    public void setOdometr1(String odometr1) {
        this.odometr1 = odometr1;
    }

    public void setOdometr2(String odometr2) {
        this.odometr2 = odometr2;
    }

    public void setUnixtime(String unixtime) {
        this.unixtime = unixtime;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public void setPerbattery(String perbattery) {
        this.perbattery = perbattery;
    }

    public void setInttemper(String inttemper) {
        this.inttemper = inttemper;
    }

    public void setExtsbattery(String extsbattery) {
        this.extsbattery = extsbattery;
    }

    public void setCdev(String cdev) {
        this.cdev = cdev;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments. For example,
     * passing "55.7" then "37.6" in positions 3 and 4 sets lat and lng, but reversing them still
     * compiles and silently swaps the coordinates. This is the class's only constructor, so a new
     * instance needs all 48 values in exactly this order.
     */
    public DevicePosition(String code, String id, String lat, String lng, String speed, String azimuth, String d, String t, String altitude, String battery, String gpsaccuracy, String mcc, String mnc, String lac, String cellid, String act, String device, String temper, String gpslbs, String gsmlevel, String intsend, String intsendotl, String btxt, String sos, String repid, String reptype, String devid, String in1, String in2, String in3, String in4, String in5, String in6, String in7, String in8, String in9, String utc, String bigdata, String diff_time, String odometr, String odometr1, String odometr2, String unixtime, String pid, String cdev, String extsbattery, String inttemper, String perbattery) {
        // The assignments mirror the parameter list one to one, so a new parameter needs a
        // matching line here and a matching field.
        this.code = code;
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.azimuth = azimuth;
        this.d = d;
        this.t = t;
        this.altitude = altitude;
        this.battery = battery;
        this.gpsaccuracy = gpsaccuracy;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellid = cellid;
        this.act = act;
        this.device = device;
        this.temper = temper;
        this.gpslbs = gpslbs;
        this.gsmlevel = gsmlevel;
        this.intsend = intsend;
        this.intsendotl = intsendotl;
        this.btxt = btxt;
        this.sos = sos;
        this.repid = repid;
        this.reptype = reptype;
        this.devid = devid;
        this.in1 = in1;
        this.in2 = in2;
        this.in3 = in3;
        this.in4 = in4;
        this.in5 = in5;
        this.in6 = in6;
        this.in7 = in7;
        this.in8 = in8;
        this.in9 = in9;
        this.utc = utc;
        this.bigdata = bigdata;
        this.diff_time = diff_time;
        this.odometr = odometr;
        this.odometr1 = odometr1;
        this.odometr2 = odometr2;
        this.unixtime = unixtime;
        this.pid = pid;
        this.cdev = cdev;
        this.extsbattery = extsbattery;
        this.inttemper = inttemper;
        this.perbattery = perbattery;
    }
}
