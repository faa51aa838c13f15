/*
 * Provider interface with no methods of its own beyond IProvider.
 */
package com.xj.message_export.service

import com.alibaba.android.arouter.facade.template.IProvider

interface IHomeService : IProvider
