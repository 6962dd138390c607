/*
 * Converts server JSON into the app's model objects, and also builds small Gson objects from
 * parallel key and value arrays. Two JSON libraries are used side by side. Gson trees (JsonObject)
 * feed the homebase, charge pole, transaction, car and car-model parsers, and
 * parseJsonArray2ModelList picks among those by class. org.json objects feed the member, wallet,
 * bean and transaction-check parsers. Several Gson-side parsers resolve ids through GlobalVars, so
 * the homebases, districts and car models they refer to should be there before poles, cars or
 * transactions are parsed. Each parser catches its own exception and logs the input: the Gson-side
 * ones then return null, while the org.json ones return the object filled up to the failing key.
 */
package com.tortelin.evmotorist.util;

import android.location.Location;
import android.util.Log;

import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.MemberAuthStatus;
import com.tortelin.evmotorist.enums.MemberCertifyType;
import com.tortelin.evmotorist.enums.MemberGender;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.grid.ModelHomebaseDescribe;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.model.member.ModelMemberBean;
import com.tortelin.evmotorist.model.member.ModelMemberWallet;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheck;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheckDetail;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.model.vehicle.ModelCarOrders;
import com.tortelin.evmotorist.model.vehicle.ModelCarRestrs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; TAG is the log tag used by the failure handlers below.
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Pairs keys[i] with values[i]. Arrays of different length give null rather than a partial
     * object, and a null array throws NullPointerException when its length is read. A repeated key
     * keeps the later value, because JsonObject replaces an existing member. A null Boolean is
     * stored as JSON null. Example: {"a","b"} with {true,false} gives {"a":true,"b":false}.
     */
    public static JsonObject wrapJsonObject(String[] keys, Boolean[] values) {
        JsonObject ret = null;

        if (keys.length != values.length) {
            ret = null;
        } else {
            ret = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                ret.addProperty(keys[i], values[i]);
            }
        }

        return ret;
    }

    /**
     * Same pairing for numbers. Each Number keeps its own form, so Integer 3 serializes as 3 and
     * Double 3.0 as 3.0.
     */
    public static JsonObject wrapJsonObject(String[] keys, Number[] values) {
        JsonObject ret = null;

        if (keys.length != values.length) {
            ret = null;
        } else {
            ret = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                ret.addProperty(keys[i], values[i]);
            }
        }

        return ret;
    }

    /**
     * JsonPrimitive stores a Character as a one-character string, so 'x' serializes as "x".
     */
    public static JsonObject wrapJsonObject(String[] keys, Character[] values) {
        JsonObject ret = null;

        if (keys.length != values.length) {
            ret = null;
        } else {
            ret = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                ret.addProperty(keys[i], values[i]);
            }
        }
        return ret;
    }

    /**
     * A null string is stored as JSON null, not skipped, so the key still appears in the result.
     */
    public static JsonObject wrapJsonObject(String[] keys, String[] values) {
        JsonObject ret = null;

        if (keys.length != values.length) {
            ret = null;
        } else {
            ret = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                ret.addProperty(keys[i], values[i]);
            }
        }

        return ret;
    }

    /**
     * Mixed-type version: the exact runtime class of each value picks the addProperty overload. A
     * null value adds no member. So does any class other than Boolean, String, Integer, Float or
     * Double, such as a Long. The result can therefore have fewer keys than keys.length. Example:
     * {"n","s","x"} with {5, "ok", 7L} gives {"n":5,"s":"ok"}.
     */
    public static JsonObject wrapJsonObject(String[] keys, Object[] values) {
        JsonObject ret = null;

        if (keys.length != values.length) {
            ret = null;
        } else {
            ret = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null) {
                    if (values[i].getClass() == Boolean.class) {
                        ret.addProperty(keys[i], (Boolean)values[i]);
                    } else if (values[i].getClass() == String.class) {
                        ret.addProperty(keys[i], (String)values[i]);
                    } else if (values[i].getClass() == Integer.class) {
                        ret.addProperty(keys[i], (Integer)values[i]);
                    } else if (values[i].getClass()  == Float.class) {
                        ret.addProperty(keys[i], (Float)values[i]);
                    } else if (values[i].getClass()  == Double.class) {
                        ret.addProperty(keys[i], (Double)values[i]);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Parses src and returns the member stored under key in the top-level object. The result is
     * null for null src or a missing key. It is also null when parsing fails or the top level is
     * not an object, because getAsJsonObject then throws and the catch only logs. A member that
     * holds JSON null comes back as JsonNull, not null. Example: src {"a":{"b":1}} with key "a"
     * gives {"b":1}.
     */
    public static JsonElement string2JsonElement(String src, String key) {
        JsonElement ret = null;

        if (src == null) {
            ret = null;
        } else {
            try {
                // 解析字符串
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(src);
                if (jsonElement != null) {
                    ret = jsonElement.getAsJsonObject().get(key);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + ex.getMessage());
            }
        }

        return ret;
    }

    /**
     * Turns an array of objects into models by passing each element to the parser that matches
     * clazz. Only ModelHomebase, ModelChargePole, ModelTransaction, ModelCar and ModelCarModel are
     * recognized, so any other class gives an empty list. A null array gives null, not an empty
     * list. Elements whose parser returns null (a failed parse, or a homebase with status 0) are
     * left out, so the list can be shorter than the array.
     */
    public static<T> List<T> parseJsonArray2ModelList(JsonArray jsonArray, Class<T> clazz) {
        List<T> ret = null;

        // JSONArray为空
        if (jsonArray == null) {
            ret = null;
        } else {
            ret = new ArrayList<T>();
            // 元素遍历
            Iterator<JsonElement> iter = jsonArray.iterator();
            while (iter.hasNext()) {
                Object model = null;
                // An element that is not a JSON object makes getAsJsonObject throw
                // IllegalStateException. That exception is not caught here, so it ends the whole
                // call and no list is returned.
                JsonObject jsonObject = iter.next().getAsJsonObject();
                if (clazz == ModelHomebase.class) {
                    model = parseJsonObject2Homebase(jsonObject);
                } else if (clazz == ModelChargePole.class) {
                    model = parseJsonObject2ChargePole(jsonObject);
                } else if (clazz == ModelTransaction.class) {
                    model = parseJsonObject2Transaction(jsonObject);
                } else if (clazz == ModelCar.class) {
                    model = parseJsonObject2Car(jsonObject);
                } else if (clazz == ModelCarModel.class) {
                    model = parseJsonObject2CarModel(jsonObject);
                }
                // 插入列表
                if (model != null) {
                    // The unchecked cast holds only because each branch's parser returns the type
                    // that clazz names.
                    ret.add((T) model);
                }
            }
        }

        return ret;
    }

    /**
     * Gson maps the tree onto clazz by field name. Keys with no matching field are ignored, and
     * fields with no key are not set by Gson. parseJsonObject2Car relies on this after renaming
     * the server keys.
     */
    public static<T> T parseJsonObject2Model(JsonObject jsonObject, Class<T> clazz) {
        T ret = null;
        if (jsonObject == null) {
            ret = null;
        } else {
            Gson gson = new Gson();
            ret = gson.fromJson(jsonObject, clazz);
        }
        return ret;
    }

    // 将JSONObject转换为Model(Member)
    public static ModelMember parseJSONObject2Member(JSONObject obj) {
        // Fills a ModelMember from the outer object and its nested "MemberId" object. isNull is
        // true both for a missing key and for JSON null, so every optional text field becomes null
        // in either case. Numeric codes index straight into the enums' values(): sex 1 gives
        // MemberGender.values()[1]. A code outside that range throws
        // ArrayIndexOutOfBoundsException, which the JSONException handler below does not catch.
        // Only a null obj gives null.
        ModelMember ret = null;
        if (obj != null) {
            ret = new ModelMember();
            try {
                // member id
                ret.id = obj.isNull("id") ? null : obj.getString("id");
                // 交付地址
                ret.deliveryAddress = obj.isNull("address") ? null : obj.getString("address");
                // 公司
                ret.company = obj.isNull("company") ? null : obj.getString("company");
                // 联系人姓名
                ret.contactName = obj.isNull("person") ? null : obj.getString("person");
                // 联系人电话
                ret.contactMobile = obj.isNull("contact") ? null : obj.getString("contact");
                // 联系人跟我的关系
                ret.contactRelation = obj.isNull("relation") ? null : obj.getString("relation");
                // 身份证号
                ret.certifyNum = obj.isNull("certifyNum") ? null : obj.getString("certifyNum");
                // 身份证照片
                ret.certifyImageUrl = obj.isNull("certifyImage") ? null : obj.getString("certifyImage");
                // 驾驶证号
                ret.driverNum = obj.isNull("driverNum") ? null : obj.getString("driverNum");
                // 驾驶证照片
                ret.driverImageUrl = obj.isNull("driverImage") ? null : obj.getString("driverImage");
                // 性别
                ret.gender = obj.isNull("sex") ? null : MemberGender.values()[obj.getInt("sex")];
                // 证件类型
                ret.certifyType = obj.isNull("certifyType") ? null : MemberCertifyType.values()[obj.getInt("certifyType")];

                // getJSONObject throws JSONException when "MemberId" is missing or is not an
                // object. That skips every account field below and keeps only the outer fields
                // already set.
                JSONObject jsonMember = obj.getJSONObject("MemberId");
                if (jsonMember != null) {
                    // 昵称
                    ret.nickName = jsonMember.isNull("username") ? null : jsonMember.getString("username");
                    // 真实姓名
                    ret.realName = jsonMember.isNull("name") ? null : jsonMember.getString("name");
                    // 手机号
                    ret.mobile = jsonMember.isNull("mobile") ? null : jsonMember.getString("mobile");
                    // 邮箱地址
                    ret.email = jsonMember.isNull("email") ? null : jsonMember.getString("email");
                    // 头像地址(url)
                    ret.photoUrl = jsonMember.isNull("header") ? null : jsonMember.getString("header");
                    // 会员状态
                    Integer status = (jsonMember.isNull("status") ? 0 : jsonMember.getInt("status"));
                    // A missing or null status counts as 0, the first MemberAuthStatus constant.
                    // The four verification flags below follow the same rule.
                    ret.memberStatus = MemberAuthStatus.values()[status];
                    // 手机认证状态
                    Integer vMobile = (jsonMember.isNull("vMobile") ? 0 : jsonMember.getInt("vMobile"));
                    ret.mobileAuthStatus = MemberAuthStatus.values()[vMobile];
                    // 邮箱认证状态
                    Integer vEmail = (jsonMember.isNull("vEmail") ? 0 : jsonMember.getInt("vEmail"));
                    ret.emailAuthStatus = MemberAuthStatus.values()[vEmail];
                    // 实名认证状态
                    Integer vReal = (jsonMember.isNull("vReal") ? 0 : jsonMember.getInt("vReal"));
                    ret.realNameAuthStatus = MemberAuthStatus.values()[vReal];
                    // 驾驶证认证状态
                    Integer vDrive = (jsonMember.isNull("vDrive") ? 0 : jsonMember.getInt("vDrive"));
                    ret.driverAuthStatus = MemberAuthStatus.values()[vDrive];

                }
            } catch (JSONException e) {
                // On a parse error the partly filled member is still returned, holding every field
                // set before the failing key. A null check cannot tell a complete member from a
                // partial one.
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
                Log.d(TAG, "=> JSONObject: " + obj);
            }
        }

        return ret;
    }

    /**
     * Builds a homebase from one server object and resolves its city ("Host") and district
     * ("Area") through GlobalVars. The result is null when jsonObject is null or status is 0. It
     * is also null when any required key is missing or holds JSON null: get then returns null, or
     * getAsString/getAsInt throws, and the catch discards the partial result.
     */
    public static ModelHomebase parseJsonObject2Homebase(JsonObject jsonObject) {
        ModelHomebase ret = null;

        if (jsonObject == null) {
            ret = null;
        } else {
            try {
                int id = jsonObject.get("id").getAsInt();
                ModelDistrict rawCity = parseJsonObject2Model(
                        jsonObject.get("Host").getAsJsonObject(), ModelDistrict.class);
                // The object returned by GlobalVars.insertOrGet is used instead of the freshly
                // parsed one, so the district below links to that returned instance.
                ModelDistrict city = (ModelDistrict) GlobalVars.insertOrGet(rawCity);
                ModelDistrict rawDistrict = parseJsonObject2Model(
                        jsonObject.get("Area").getAsJsonObject(), ModelDistrict.class);
                // The parent must be set before the district goes to insertOrGet, so the district
                // handed over already points at its city.
                rawDistrict.setParent(city);
                ModelDistrict district = (ModelDistrict) GlobalVars.insertOrGet(rawDistrict);

                float longitude = jsonObject.get("longitude").getAsFloat();
                float latitude = jsonObject.get("latitude").getAsFloat();
                // An empty provider string is enough for a Location that only carries coordinates.
                // The server values are read as floats, so they keep only float precision before
                // being widened to double.
                Location gps = new Location("");
                gps.setLatitude(latitude);
                gps.setLongitude(longitude);

                String name = jsonObject.get("name").getAsString();
                String address = jsonObject.get("address").getAsString();
                String space = jsonObject.get("space").getAsString();
                String details = jsonObject.get("details").getAsString();
                String businessHours = jsonObject.get("doorTime").getAsString();
                boolean canReg = jsonObject.get("canReg").getAsBoolean();
                boolean canOrder = jsonObject.get("canOrder").getAsBoolean();
                boolean canReturn2AtDiffPlace = jsonObject.get("canA").getAsBoolean();
                int priority = jsonObject.get("priority").getAsInt();
                int status = jsonObject.get("status").getAsInt();

                // Starts as an empty describe object. Homebases outside city id 2 keep it as is,
                // and so do those with an empty describe string.
                ModelHomebaseDescribe describe = new ModelHomebaseDescribe();
                if (city.getId() == 2) {
                    // The describe member holds JSON written as text, so org.json parses it a
                    // second time. It must contain a "result" object with a nested "chargerAmount"
                    // object, or getJSONObject throws and the whole homebase becomes null. optInt
                    // and optString give 0 and an empty string for absent keys.
                    String raw = jsonObject.get("describe").getAsString();
                    if(!raw.equals("")) {
                        JSONObject jsonDescribe = new JSONObject(raw);
                        JSONObject json = jsonDescribe.getJSONObject("result");
                        if (json != null) {
                            describe.setChargerType(json.optInt("chargerType"));
                            describe.setChargerFactory(json.optString("chargerFactory"));
                            JSONObject json2 = json.getJSONObject("chargerAmount");
                            describe.setChargerFastAmount(json2.optInt("fast"));
                            describe.setChargerSlowAmount(json2.optInt("slow"));
                            describe.setParkingAmount(json.optInt("parkingAmount"));
                            describe.setCarAmount(json.optInt("carAmount"));
                        } else {
                            describe = null;
                        }
                    }
                }
                // A status of 0 leaves ret null, so parseJsonArray2ModelList drops such homebases
                // from its list.
                if(status != 0) {
                    ret = new ModelHomebase(id, district, name, gps, address, space, details, businessHours,
                            canReg, canOrder, priority, status, canReturn2AtDiffPlace, describe);
                }
            } catch(Exception ex) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
                Log.d(TAG, "=> JSONObject: " + jsonObject);
            }
        }

        return ret;
    }

    /**
     * Builds a charge pole and looks up its city ("host") and homebase ("outlets") in GlobalVars
     * by id. The keys "id", "host", "longitude", "latitude", "outlets", "device_number" and
     * "status" must all be present, though the coordinates may be JSON null. Otherwise the
     * exception is logged and null is returned.
     */
    public static ModelChargePole parseJsonObject2ChargePole(JsonObject jsonObject) {
        ModelChargePole ret = null;

        if (jsonObject != null) {
            try {
                int id = jsonObject.get("id").getAsInt();
                ModelDistrict city = GlobalVars.getDistrictById(jsonObject.get("host").getAsInt());

                // Without both coordinates this Location reports latitude and longitude 0.0, which
                // reads the same as a real point at 0,0.
                Location gps = new Location("");
                // The block runs only when both coordinates are present; otherwise the pole keeps
                // an unset location.
                if (!jsonObject.get("longitude").isJsonNull() && !jsonObject.get("latitude").isJsonNull()) {
                    Float longitude = (jsonObject.get("longitude").isJsonNull() ? null : jsonObject.get("longitude").getAsFloat());
                    Float latitude = (jsonObject.get("latitude").isJsonNull() ? null : jsonObject.get("latitude").getAsFloat());
                    gps.setLatitude(latitude);
                    gps.setLongitude(longitude);
                }

                ModelHomebase homebase = GlobalVars.getHomebaseById(jsonObject.get("outlets").getAsInt());

                String name = jsonObject.get("device_number").getAsString();
                int status = jsonObject.get("status").getAsInt();

                ret = new ModelChargePole(id, city, name, homebase, gps, status);
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
                Log.d(TAG, "=> JSONObject: " + jsonObject);
            }
        }

        return ret;
    }

    /**
     * Builds a transaction and resolves fromHomebase ("outlets"), toHomebase ("outletsRet") and
     * the car model ("model") through GlobalVars. Optional members fall back to fixed values: a
     * null "group" or "freehour" gives -1, and null times or a null remark give null. Those keys
     * must still be present. Only "evcardNumber" is checked with has, and it defaults to an empty
     * string. Any other missing or null required field ends in a logged exception and a null
     * result.
     */
    public static ModelTransaction parseJsonObject2Transaction(JsonObject jsonObject) {
        ModelTransaction ret = null;

        if (jsonObject == null) {
            ret = null;
        } else {
            try {
                int id = jsonObject.get("id").getAsInt();
                long payMember = jsonObject.get("payMember").getAsLong();
                long useMember = jsonObject.get("useMember").getAsLong();
                int groupId = -1;
                if (!jsonObject.get("group").isJsonNull()) {
                    groupId = jsonObject.get("group").getAsInt();
                }
                int feeType = jsonObject.get("feeType").getAsInt();
                ModelHomebase fromHomebase = GlobalVars.getHomebaseById(jsonObject.get("outlets").getAsInt());
                ModelHomebase toHomebase = GlobalVars.getHomebaseById(jsonObject.get("outletsRet").getAsInt());

                /*
                 * 当会员正在使用某辆车时，获取该辆车的资料。
                 * 目前已无意义。
                 */
                ModelCar car = null;

                String carNumber = jsonObject.get("carNumber").getAsString();

                List<ModelCar> bindingCars = null;
                if(bindingCars != null && bindingCars.size() > 0) {
                    car = bindingCars.get(bindingCars.size() - 1);
                } else {
                    car = null;
                }

                ModelCarModel model = GlobalVars.getCarModelById(jsonObject.get("model").getAsInt());
                String mobile = jsonObject.get("mobile").getAsString();
                // Times arrive as epoch milliseconds, the unit that Timestamp's long constructor
                // expects; 1000 means one second after the epoch.
                Timestamp startTime = (jsonObject.get("startTime").isJsonNull() ? null : new Timestamp(jsonObject.get("startTime").getAsLong()));
                Timestamp finishTime = (jsonObject.get("finishTime").isJsonNull() ? null : new Timestamp(jsonObject.get("finishTime").getAsLong()));
                Timestamp takeTime = (jsonObject.get("takeTime").isJsonNull() ? null : new Timestamp(jsonObject.get("takeTime").getAsLong()));
                Timestamp retTime = (jsonObject.get("retTime").isJsonNull() ? null : new Timestamp(jsonObject.get("retTime").getAsLong()));
               int freeHour = (jsonObject.get("freehour").isJsonNull() ? -1 : jsonObject.get("freehour").getAsInt());
                float rebate = jsonObject.get("rebate").getAsFloat();
                String code = jsonObject.get("code").getAsString();
                String remark = (jsonObject.get("remark").isJsonNull() ? null : jsonObject.get("remark").getAsString());
                String evcardNumber = "";
                if (jsonObject.has("evcardNumber")) {
                    evcardNumber = jsonObject.get("evcardNumber").getAsString();
                }
                TransactionStatus status = TransactionStatus.parse(jsonObject.get("status").getAsInt());

                // log
                String tmpLog = "";
                if (car != null) {
                    tmpLog = car.getLicensePlateNo();
                } else {
                    tmpLog = "UNKNOWN";
                }
                // Logged under the tag "debug", not TAG, so filtering the log by this class's tag
                // hides this line.
                Log.d("debug", String.format("carNumber=%s licensePlateNo=%s model=%d", carNumber, tmpLog,
                        car != null ? car.getModel().getId() : -1));

                ret = new ModelTransaction(id, payMember, useMember, groupId, feeType, fromHomebase, toHomebase,
                        car, carNumber, model, startTime, finishTime, takeTime, retTime, freeHour, rebate,
                        code, remark, mobile, null, status, evcardNumber);
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
                Log.d(TAG, "=> JSONObject: " + jsonObject);
            }
        }

        return ret;
    }

    /**
     * Builds a ModelCar in two stages. First, server keys are copied under new names into a fresh
     * JsonObject that Gson maps onto ModelCar. Then the values Gson does not produce (the
     * homebase, the Location, and the order and restriction periods) are set by hand. Every key
     * read here must be present, because get returns null for an absent key and the next call then
     * throws. The catch logs that and returns null.
     */
    public static ModelCar parseJsonObject2Car(JsonObject jsonObject) {
        ModelCar ret = null;

        if(jsonObject == null) {
            ret = null;
        } else {
            try {
                ModelDistrict city = GlobalVars.getDistrictById(jsonObject.get("host").getAsInt());

                List<ModelCarOrders> ordersTimestamps = null;
                // An empty "orders" array leaves ordersTimestamps null rather than an empty list,
                // and setOrders receives that null. "restrs" below works the same way.
                JsonArray ordersJsons = jsonObject.get("orders").getAsJsonArray();
                long amountOrders = ordersJsons.size();
                if(amountOrders != 0) {
                    ordersTimestamps = new ArrayList<>();
                    for (int i = 0; i < amountOrders; i++) {
                        ModelCarOrders modelOrders = new ModelCarOrders();
                        JsonObject ordersJson = new JsonObject();
                        ordersJson = ordersJsons.get(i).getAsJsonObject();
                        // Each entry needs "start" and "finish" keys. A JSON null becomes a null
                        // Timestamp, so either end of a period may be null.
                        Timestamp start = (ordersJson.get("start").isJsonNull() ? null : new Timestamp(ordersJson.get("start").getAsLong()));
                        Timestamp finish = (ordersJson.get("finish").isJsonNull() ? null : new Timestamp(ordersJson.get("finish").getAsLong()));
                        modelOrders.setOrdersTimeStart(start);
                        modelOrders.setOrdersTimeFinish(finish);
                        ordersTimestamps.add(modelOrders);
                    }
                }

                List<ModelCarRestrs> restrsTimestamps = null;
                JsonArray restrsJsons = jsonObject.get("restrs").getAsJsonArray();
                long amountRestrs = restrsJsons.size();
                if(amountRestrs != 0) {
                    restrsTimestamps = new ArrayList<>();
                    for (int i = 0; i < amountRestrs; i++) {
                        ModelCarRestrs modelRestrs = new ModelCarRestrs();
                        JsonObject restrsJson = new JsonObject();
                        restrsJson = restrsJsons.get(i).getAsJsonObject();
                        Timestamp start = (restrsJson.get("start").isJsonNull() ? null : new Timestamp(restrsJson.get("start").getAsLong()));
                        Timestamp finish = (restrsJson.get("finish").isJsonNull() ? null : new Timestamp(restrsJson.get("finish").getAsLong()));
                        modelRestrs.setRestrsTimeStart(start);
                        modelRestrs.setRestrsTimeFinish(finish);
                        restrsTimestamps.add(modelRestrs);
                    }
                }

                ModelHomebase homebase = GlobalVars.getHomebaseById(jsonObject.get("outlets").getAsInt());

                float longitude = jsonObject.get("longitude").getAsFloat();
                float latitude = jsonObject.get("latitude").getAsFloat();
                Location location = new Location("");
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                JsonObject json = new JsonObject();
                json.addProperty("id", jsonObject.get("id").getAsInt());
                // renderModelDisctrict2JsonObject returns null for a null city, and JsonObject.add
                // stores that as JSON null rather than throwing.
                json.add("city", renderModelDisctrict2JsonObject(city));
                // Server keys are renamed here and below: carNo becomes licensePlateNo, number
                // becomes vin and rebate becomes discount. The target names are what Gson looks
                // for on ModelCar.
                json.addProperty("licensePlateNo", jsonObject.get("carNo").getAsString());
                json.addProperty("vin", jsonObject.get("number").getAsString());
                // The nested "Model" object is passed through as it is. Gson builds the car's
                // model from the server's own field names, not through parseJsonObject2CarModel.
                json.add("model", jsonObject.get("Model").getAsJsonObject());
                json.addProperty("discount", jsonObject.get("rebate").getAsFloat());
                json.addProperty("isAd", jsonObject.get("isAd").getAsBoolean());

                // Price and fee members are copied only when they hold a primitive. JSON null is
                // skipped, and Gson then leaves that field unset. The key itself must still exist,
                // or isJsonPrimitive is called on null and the car is dropped. Fees and battery
                // values are copied as text, so 12.5 becomes "12.5".
                if (jsonObject.get("dayPrice").isJsonPrimitive()) {
                    json.addProperty("dayPrice", jsonObject.get("dayPrice").getAsFloat());
                }
                if (jsonObject.get("hourPrice").isJsonPrimitive()) {
                    json.addProperty("hourPrice", jsonObject.get("hourPrice").getAsFloat());
                }
                if (jsonObject.get("oilMileageFee").isJsonPrimitive()) {
                    json.addProperty("oilMileageFee", jsonObject.get("oilMileageFee").getAsString());
                }
                if (jsonObject.get("elecMileageFee").isJsonPrimitive()) {
                    json.addProperty("elecMileageFee", jsonObject.get("elecMileageFee").getAsString());
                }
                if (jsonObject.get("ischarging").isJsonPrimitive()) {
                    json.addProperty("ischarging", jsonObject.get("ischarging").getAsString());
                }
                 if (jsonObject.get("evBattery").isJsonPrimitive()) {
                    json.addProperty("evBattery", jsonObject.get("evBattery").getAsString());
                }
                // A null color is stored as -1, so the key is always present for Gson.
                json.addProperty("color", jsonObject.get("color").isJsonNull() ? -1 : jsonObject.get("color").getAsInt());
                json.addProperty("status", jsonObject.get("status").getAsInt());


                // endurance, speed and power are copied only when all four named keys exist. A
                // member that holds JSON null goes through addProperty with a null String and is
                // stored as JSON null.
                if (!(jsonObject.get("endurance")==null || jsonObject.get("speed")==null || jsonObject.get("power")==null || jsonObject.get("ischarging")==null)){
                   json.addProperty("endurance", jsonObject.get("endurance").isJsonNull() ? null : jsonObject.get("endurance").getAsString());
                   json.addProperty("speed", jsonObject.get("speed").isJsonNull() ? null : jsonObject.get("speed").getAsString());
                   json.addProperty("power", jsonObject.get("power").isJsonNull() ? null : jsonObject.get("power").getAsString());
                }

                // Gson fills only the fields named in json. The homebase, location and period
                // lists are therefore attached afterwards to the object it returns.
                ret = parseJsonObject2Model(json, ModelCar.class);
                ret.setOutlets(homebase);
                ret.setLocation(location);
                ret.setOrders(ordersTimestamps);
                ret.setRestrs(restrsTimestamps);

            } catch (Exception ex) {
                    Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
                    Log.d(TAG, "=> JSONObject: " + jsonObject);
            }
        }

        return ret;
    }

    /**
     * Builds a car model from the server fields. trunk, volume, capacity and image may be JSON
     * null and then become null; every other key must hold a value. A missing key or a null
     * required value is logged and gives null, which parseJsonArray2ModelList leaves out of its
     * list.
     */
    public static ModelCarModel parseJsonObject2CarModel(JsonObject jsonObject) {
        ModelCarModel ret = null;

        if (jsonObject == null) {
            ret = null;
        } else {
            try {
                int id = jsonObject.get("id").getAsInt();
                String name = jsonObject.get("name").getAsString();
                int type = jsonObject.get("type").getAsInt();
                float dayPrice = 0;
                int file = jsonObject.get("file").getAsInt();
                int seatCount = jsonObject.get("seatS").getAsInt();
                String trunk = jsonObject.get("trunk").isJsonNull() ? null : jsonObject.get("trunk").getAsString();
                String volume = jsonObject.get("volume").isJsonNull() ? null : jsonObject.get("volume").getAsString();
                String capacity = jsonObject.get("capacity").isJsonNull() ? null : jsonObject.get("capacity").getAsString();
                String image = jsonObject.get("image").isJsonNull() ? null : jsonObject.get("image").getAsString();
                int status = jsonObject.get("status").getAsInt();

                ret = new ModelCarModel(id, name, type, dayPrice, file, seatCount, trunk, volume, capacity, image, status);
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
                Log.d(TAG, "=> JSONObject: " + jsonObject);
            }
        }

        return ret;
    }

    /*
     * 将JSONObject转换为Model(ModelTransactionCheck)
     */
    public static ModelTransactionCheck parseJSONObject2ModelTransactionCheck(JSONObject obj) {
        // Reads the "data" object of a response into a ModelTransactionCheck: five values as text,
        // plus one ModelTransactionCheckDetail for each "details" entry. org.json's getString also
        // accepts numbers and returns their text, so a price of 12 is stored as "12". A null obj
        // gives null; any other input gives a non-null object.
        ModelTransactionCheck ret = null;

        if (obj == null) {
            ret = null;
        } else {
            ret = new ModelTransactionCheck();
            List<ModelTransactionCheckDetail> listDetail = new ArrayList<ModelTransactionCheckDetail>();
            try {
                // json data
                JSONObject jsonData = obj.getJSONObject("data");
                ret.price = jsonData.getString("price");
                ret.margin = jsonData.getString("margin");
                ret.maxHours = jsonData.getString("maxhours");
                ret.money = jsonData.getString("money");
                ret.memberHours = jsonData.getString("memberhours");
                // detail
                JSONArray listDetailMember = jsonData.getJSONArray("details");
                for (int i = 0; i < listDetailMember.length(); i++) {
                    ModelTransactionCheckDetail retDetail;
                    JSONObject detailMember = listDetailMember.getJSONObject(i);
                    String csgName = detailMember.getString("csgName");
                    String csodPrice = detailMember.getString("csodPrice");
                    String csodCount = detailMember.getString("csodCount");
                    // csodStart and csodEnd are epoch milliseconds and must be present, since
                    // getLong throws JSONException otherwise.
                    Timestamp csodStart = new Timestamp(detailMember.getLong("csodStart"));
                    Timestamp csodEnd = new Timestamp(detailMember.getLong("csodEnd"));
                    String csodTotalReal = detailMember.getString("csodTotalReal");
                    retDetail = new ModelTransactionCheckDetail(csgName, csodPrice, csodCount, csodStart, csodEnd, csodTotalReal);
                    listDetail.add(retDetail);
                }
                // The detail list is attached only after every entry has parsed. A JSONException
                // in any entry leaves details unset, while price and the other values already read
                // stay filled.
                ret.details = listDetail;

            } catch (JSONException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
                Log.d(TAG, "=> JSONObject: " + obj);
            }
        }

        return ret;
    }

    /**
     * Converts a district to a Gson tree by serializing it to a string and parsing that back, so
     * the keys are the names Gson writes for ModelDistrict. A null district gives null.
     */
    public static JsonObject renderModelDisctrict2JsonObject(ModelDistrict district) {
        JsonObject ret = null;

        if (district != null) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            ret = (JsonObject) parser.parse(gson.toJson(district));
        }

        return ret;
    }

    // 将JSONObject转换为Model(MemberWallet)
    public static ModelMemberWallet parseJSONObject2MemberWallet(JSONObject obj) {
        // Copies the wallet values from the response's "data" object as text. All six keys must
        // exist; otherwise the JSONException stops the copy and the partly filled wallet is
        // returned. A null obj gives null.
        ModelMemberWallet ret = null;
        if (obj == null) {
            ret = null;
        } else {
            ret = new ModelMemberWallet();
            try {
                // json data
                JSONObject jsonData = obj.getJSONObject("data");
                // 可用额度
                ret.availableCredit = jsonData.getString("canUseMoney");
                // 冻结资金
                ret.frozenFunds = jsonData.getString("freezeMoney");
                // 现金券
                ret.cashTickets = jsonData.getString("remainCoupon");
                // 充值额度
                ret.rechargeCredit = jsonData.getString("remainCharge");
                // 积分
                ret.currentScore = jsonData.getString("integral");
                // 可用免费时长
                ret.freeHours = jsonData.getString("canUseFreeHour");
                // 各地绿狗币
                JSONArray listCoin = jsonData.getJSONArray("coins");
                // Each coin entry goes to one field according to its "host" code. Codes other than
                // the four checked are ignored, and when two entries share a code the later one
                // wins. getString turns a numeric host 2 into "2", so numeric and quoted codes
                // match alike.
                for (int i = 0; i < listCoin.length(); i++) {
                    JSONObject coin = listCoin.getJSONObject(i);
                    // 杭州
                    if (coin.getString("host").equals("1")) {
                        ret.hzGreengoToken = coin.getString("coin");
                    }
                    // 北京
                    if (coin.getString("host").equals("2")) {
                        ret.bjGreengoToken = coin.getString("coin");
                    }
                    if (coin.getString("host").equals("3")) {
                        ret.czGreengoToken = coin.getString("coin");
                    }
                    // 贵阳
                    if (coin.getString("host").equals("10")) {
                        ret.gyGreengoToken = coin.getString("coin");
                    }

                }
            } catch (JSONException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
                Log.d(TAG, "=> JSONObject: " + obj);
            }
        }

        return ret;
    }

    // 将JSONObject转换为Model(MemberBean)
    public static ModelMemberBean parseJSONObject2MemberBean(JSONObject obj) {
        // Unlike the wallet and check parsers, this reads its six keys from obj itself, not from a
        // "data" child. A missing key stops at that field and returns the bean filled so far.
        ModelMemberBean ret = null;
        if (obj == null) {
            ret = null;
        } else {
            ret = new ModelMemberBean();
            JSONObject jsonData = obj;
            try {
                // member_id
                ret.id = jsonData.getString("member_id");
                // member_name
                ret.name = jsonData.getString("member_name");
                // member_phone
                ret.phone = jsonData.getString("member_phone");
                // grade_id
                ret.gradeId = jsonData.getString("grade_id");
                // grade_name
                ret.gradeName = jsonData.getString("grade_name");
                // grade_pic
                ret.gradePicUrl = jsonData.getString("grade_pic");

            } catch (JSONException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
                Log.d(TAG, "=> JSONObject: " + obj);
            }
        }

        return ret;
    }
}
