/*
 * Copies property values between two objects by reflection. For each public set method on the
 * target, fillSetByGet looks for a matching no-argument get method on the source. When that getter
 * returns non-null, its value is passed to the setter.
 */
package com.valbedor.util;

import com.valbedor.util.log.TraceLog;

import java.lang.reflect.Method;

/**
 * ReflectUtil.java 此类利用java反射实现类操作的通用功能
 */
public class ReflectUtil
{

	/**
	 * 用get实体类的get内容自动填充set实体类(严格匹配key名称)
	 * 
	 * @param setObj
	 *            要set的实体类
	 * @param getObj
	 *            被get的实体类
	 * @return boolean true:成功；false：失败
	 */
	public boolean fillSetByGet(Object setObj, Object getObj)
	{
		try
		{
			// 取得两个对象的类
			Class setClass = setObj.getClass();
			Class getClass = getObj.getClass();
			Method[] setMethods = setClass.getMethods();
			String setMethodName = null;
			String getMethodName = null;

			for (int i = 0; i < setMethods.length; i++)
			{
				setMethodName = setMethods[i].getName();

				// Only names that start with "set" qualify. Replacing the first s turns setName
				// into getName, and a source without that getter is skipped.
				if (setMethodName.indexOf("set") == 0)
				{
					// 由set方法名得到对应的get方法名
					getMethodName = setMethodName.replaceFirst("s", "g");
					// 得到get的方法体，没有同名的get方法则跳过
					Method getMethod;
					try
					{
						getMethod = getClass.getMethod(getMethodName, null);
					}
					catch (NoSuchMethodException e)
					{
						continue;
					}
					// get方法无参数
					Object[] getPar = new Object[0];
					// 得到get返回值
					Object val = getMethod.invoke(getObj, getPar);

					// Null values are not copied, so the target keeps its own value. The setter is
					// looked up by the getter's exact return type. If no setter matches, the
					// exception ends the whole copy with false, and properties copied before it
					// stay set.
					if (val != null)
					{
						// 得到set的方法体
						Method setMethod = setClass.getMethod(setMethodName,
								new Class[]{getMethod.getReturnType()});
						// set方法参数
						Object[] setPar = new Object[1];
						setPar[0] = val;

						// 将get的返回值填入set参数
						setMethod.invoke(setObj, setPar);
					}
				}
			}

			return true;
		}
		catch (Exception e)
		{
			TraceLog.logStackTrace(this, e);
			return false;
		}
	}
}
