/*
 * Declares the two setup hooks a module receives the Application for, plus a registry whose shared
 * companion state records registered component types and their value strings.
 */
package com.calnonex.component.base

import android.app.Application

interface ModuleInitializer {
    fun initModuleApp(application: Application)
    fun initModuleData(application: Application)

    class ComponentTypeRegistry {
        companion object {
            /**
             * 存储组件类型枚举值的列表
             *
             */
            private val componentTypes = mutableListOf<EnumComponentType>()

            /**
             * 存储组件名称的集合
             *
             */
            private val componentNames = mutableSetOf<String>()

            /**
             * 获取组件名称集合
             *
             * @return 返回一个存储组件名称的Set集合
             */
            fun getComponentNames(): Set<String> {
                // Returns the live mutable set behind a read-only type, so later registrations
                // show through.
                return componentNames
            }

            /**
             * 注册自定义组件类型
             *
             * @param componentType 表示组件类型枚举值
             */
            fun registerComponentTypes(vararg componentType: EnumComponentType) {
                // Registering a type twice adds it to the list twice but to the name set only
                // once.
                componentTypes.addAll(componentType)
                componentType.forEach { componentNames.add(it.value) }
            }

        }
    }
}
