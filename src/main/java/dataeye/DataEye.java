/*
 * Wraps the com.dataeye analytics calls on DCAgent, DCAccount, DCVirtualCurrency and DCMonitor in
 * static methods. Every method first checks the shared IS_OPEN_DATAEYE switch and does nothing
 * when it is false. Otherwise it forwards its arguments and catches any Exception, printing the
 * stack trace instead of passing it to the caller. Most methods pass their arguments through
 * unchanged; setGender and onEventOpenUI change their input before forwarding it.
 */
package dataeye;

import android.content.Context;

import com.dataeye.AccountType;
import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCMonitor;
import com.dataeye.DCVirtualCurrency;

/**
 * DataEye 简单封装类.
 * 
 */
public class DataEye {

    /**
     * Global switch, true by default, read at the start of every method; set it to false to turn
     * all later calls into no-ops without changing any caller.
     */
    public static boolean IS_OPEN_DATAEYE = true;

    public static void onResume(Context context) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAgent.onResume(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPause(Context context) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAgent.onPause(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void login(String userId) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.login(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置账号类型
     * 
     * @param accountType
     */
    public static void setAccountType(AccountType accountType) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.setAccountType(accountType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置账号名
     * 
     * @param accountName
     */
    public static void setAccountName(String accountName) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.setAccountName(accountName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置用户等级
     * 
     * @param level
     */
    public static void setLevel(int level) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.setLevel(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置性别
     * 
     * @param roleid 角色编号，为 4 时记为 2，否则记为 1
     */
    public static void setGender(int roleid) {
        if (IS_OPEN_DATAEYE) {
            try {
                // Maps the role number to the value passed to DCAccount.setGender: roleid 4 gives
                // 2, and every other value, including 0 or negatives, gives 1.
                if (roleid == 4) {
                    DCAccount.setGender(2);
                } else {
                    DCAccount.setGender(1);
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置年龄
     * 
     * @param ageInt
     */
    public static void setAge(int ageInt) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.setAge(ageInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置玩家所在服务器
     * 
     * @param gameServer
     */
    public static void setGameServer(String gameServer) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.setGameServer(gameServer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出帐号
     */
    public static void logout() {
        if (IS_OPEN_DATAEYE) {
            try {
                DCAccount.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录充值成功的金额和支付类型
     * 
     * @param interanlCurrencyType
     * @param realCurrencyAmount
     * @param currencyType
     * @param virCurrencyAmount
     * @param paymentType
     */
    public static void onChargeOnlySuccess(String interanlCurrencyType, double realCurrencyAmount,
                                           String currencyType, double virCurrencyAmount, String paymentType) {
        if (IS_OPEN_DATAEYE) {
            try {
                // Arguments are forwarded in the same order with no checks, so zero or negative
                // amounts go through as given.
                DCVirtualCurrency.onChargeOnlySuccess(interanlCurrencyType, realCurrencyAmount, currencyType,
                        virCurrencyAmount, paymentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMonitor(String callingClass, String type, boolean isSuccess, long timeMs) {
        if (IS_OPEN_DATAEYE) {
            try {
                DCMonitor.addMonitor(callingClass, type, isSuccess, timeMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 事件
     */
    public static void onEvent(String eventID) {
        if (IS_OPEN_DATAEYE) {
            try {
                // Records a count for eventID through DCAgent.onEventCount; onEventOpenUI also
                // reaches DCAgent through this method.
                DCAgent.onEventCount(eventID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 打开界面事件，以对象的简单类名记录
     * 
     * @param obj
     *            打开的界面对象
     * 
     */
    public static void onEventOpenUI(Object obj) {
        if (IS_OPEN_DATAEYE) {
            try {
                // Uses the runtime class name, not the declared type, and keeps only the part
                // after the last dot. For com.example.ui.ShopScreen the split gives three pieces
                // and the event becomes "open ShopScreen". A nested class keeps its $ suffix, as
                // in Outer$Inner, and a class with no package keeps its whole name. A null obj
                // throws NullPointerException here, which the catch below prints.
                String objName = obj.getClass().getName();
                String[] tmpStrings = objName.split("\\.");
                objName = tmpStrings[tmpStrings.length - 1];
                onEvent("open " + objName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
